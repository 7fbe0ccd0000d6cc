/* Stand-in for the native DataExtract library: see README. (placeholder, written by the 001 work) */
