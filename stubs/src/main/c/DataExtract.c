/*
 * Stand-in for the native DataExtract library used by com.elverel.DataExtract, NOT the real extract
 * format: TabExtractClose writes UTF-8 text that TabExtractCreate reads back, e.g.
 *   DataExtract stand-in extract 1
 *   table<TAB>Sales
 *   column<TAB>City<TAB>UNICODE_STRING<TAB>DE
 *   row<TAB>"Z\\tH"      (NULL for null)
 * Names escape \\ \t \n \r, quoted string values also \". Enum values equal the Java enums.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>

enum { SUCCESS = 0, INVALID_FILE = 14, NULL_ARGUMENT = 203, BAD_INDEX = 206,
	WRONG_TYPE = 301, USAGE_ERROR = 302, INVALID_ARGUMENT = 303 };
enum { INTEGER = 7, DOUBLE = 10, BOOLEAN = 11, DATE = 12, DATETIME = 13, DURATION = 14,
	CHAR_STRING = 15, UNICODE_STRING = 16 };

typedef const char *Names[UNICODE_STRING + 1];  /* by value, NULL if unknown */
static const Names TYPES = { [INTEGER] = "INTEGER", [DOUBLE] = "DOUBLE", [BOOLEAN] = "BOOLEAN",
	[DATE] = "DATE", [DATETIME] = "DATETIME", [DURATION] = "DURATION",
	[CHAR_STRING] = "CHAR_STRING", [UNICODE_STRING] = "UNICODE_STRING" };
static const Names COLLATIONS = { "BINARY", "EN_US", "DE" };

typedef unsigned short u16;
typedef struct { char *name; u16 *name16; int type, collation; } Column;
/* A definition; a row adds cells (NULL: null); a table a name and row lines; an extract, named
   by its path, heads the list of its tables. */
typedef struct Table {
	char *name, **cells, *text;
	int count, collation;
	Column *cols;
	FILE *rows;
	size_t size;
	struct Table *next;
} Table;

static __thread wchar_t last_error[1024];

static void *check(void *p) {
	if (!p) {
		fputs("DataExtract stand-in: out of memory\n", stderr);
		abort();
	}
	return p;
}

static void *xrealloc(void *p, size_t n) { return check(realloc(p, n ? n : 1)); }

static char *xstrdup(const char *s) { return strcpy(xrealloc(NULL, strlen(s) + 1), s); }

static int value_of(const Names names, const char *name) {
	for (int i = 0; i <= UNICODE_STRING; i++)
		if (names[i] && !strcmp(names[i], name)) return i;
	return -1;
}

static int known(const Names names, int value) { return value >= 0 && value <= UNICODE_STRING && names[value]; }

/* UTF-8 to wchar_t; a byte that starts no valid sequence stands for itself. */
static void widen(const char *text, wchar_t *o) {
	for (const unsigned char *s = (const unsigned char *) text; *s; o++) {
		int n = *s < 0xC0 ? 0 : *s < 0xE0 ? 1 : *s < 0xF0 ? 2 : 3, i = 1;
		unsigned cp = n ? *s & (0x3F >> n) : *s;
		while (i <= n && (s[i] & 0xC0) == 0x80) cp = cp << 6 | (s[i++] & 0x3F);
		*o = i > n ? cp : *s;
		s += i > n ? i : 1;
	}
	*o = 0;
}

/* UTF-16 to UTF-8, joining surrogate pairs. */
static char *narrow(const u16 *s) {
	size_t n = 0;
	while (s[n]) n++;
	char *out = xrealloc(NULL, 3 * n + 1), *o = out;
	for (size_t i = 0; i < n; i++) {
		unsigned cp = s[i];
		if (cp >= 0xD800 && cp < 0xDC00 && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
			cp = 0x10000 + ((cp - 0xD800) << 10) + (s[++i] - 0xDC00);
		int more = cp < 0x80 ? 0 : cp < 0x800 ? 1 : cp < 0x10000 ? 2 : 3;
		*o++ = more ? (0xFF << (7 - more)) | cp >> 6 * more : cp;
		while (more--) *o++ = 0x80 | (cp >> 6 * more & 0x3F);
	}
	*o = 0;
	return out;
}

/* wchar_t (UTF-32) to UTF-16; out holds one unit per Java char plus the end. */
void ToTableauString(const wchar_t *in, void *out) {
	u16 *o = out;
	for (; *in; in++) {
		unsigned cp = *in;
		if (cp >= 0x10000) *o++ = 0xD800 | (cp - 0x10000) >> 10;
		*o++ = cp >= 0x10000 ? 0xDC00 | (cp & 0x3FF) : cp;
	}
	*o = 0;
}

/* One wchar_t per unit, surrogates too: StringUtils makes one Java char of each. */
void FromTableauString(const u16 *in, void *out) {
	wchar_t *o = out;
	while ((*o++ = *in++)) {}
}

static const char SPECIAL[] = "\\\t\n\r\"", LETTERS[] = "\\tnr\"";

/* Writes s escaped; quoted: in double quotes, escaping " too. */
static void put_escaped(FILE *f, const char *s, int quoted) {
	if (quoted) fputc('"', f);
	for (; *s; s++) {
		const char *e = memchr(SPECIAL, *s, quoted ? 5 : 4);
		if (e) fputc('\\', f);
		fputc(e ? LETTERS[e - SPECIAL] : *s, f);
	}
	if (quoted) fputc('"', f);
}

static char *unescape(const char *s) {
	char *out = xrealloc(NULL, strlen(s) + 1), *o = out;
	for (; *s; s++) {
		const char *e = *s == '\\' && s[1] ? strchr(LETTERS, s[1]) : NULL;
		if (e) s++;
		*o++ = e ? SPECIAL[e - LETTERS] : *s;
	}
	*o = 0;
	return out;
}

/* Sets the message for TabGetLastErrorMessage and returns the code. */
static int fail(int code, const char *format, ...) {
	char text[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	widen(text, last_error);
	return code;
}

#define NEED(p) do { if (!(p)) return fail(NULL_ARGUMENT, "%s is null", #p); } while (0)

const wchar_t *TabGetLastErrorMessage(void) { return last_error; }

void TabShutdown(void) {}

static void add_column(Table *t, const char *name, int type, int collation) {
	size_t n = strlen(name) + 1;
	wchar_t *wide = xrealloc(NULL, n * sizeof(wchar_t));
	Column c = { xstrdup(name), xrealloc(NULL, n * 2), type, collation };
	widen(name, wide);
	ToTableauString(wide, c.name16);
	free(wide);
	t->cols = xrealloc(t->cols, (t->count + 1) * sizeof(Column));
	t->cols[t->count++] = c;
}

/* A copy of def (if any); given an extract, a new table of it. */
static Table *table_new(Table *extract, const char *name, const Table *def) {
	Table *t = xrealloc(NULL, sizeof(Table));
	*t = (Table) { .name = xstrdup(name), .collation = def ? def->collation : 0 };
	for (int i = 0; def && i < def->count; i++)
		add_column(t, def->cols[i].name, def->cols[i].type, def->cols[i].collation);
	if (extract) {
		t->rows = check(open_memstream(&t->text, &t->size));
		while (extract->next) extract = extract->next;
		extract->next = t;
	}
	return t;
}

/* Frees t and the tables after it. */
static void table_free(Table *t) {
	for (int i = 0; i < t->count; i++) {
		free(t->cols[i].name);
		free(t->cols[i].name16);
		if (t->cells) free(t->cells[i]);
	}
	if (t->rows) fclose(t->rows);
	if (t->next) table_free(t->next);
	free(t->text);
	free(t->cells);
	free(t->cols);
	free(t->name);
	free(t);
}

static Table *table_find(Table *extract, const char *name) {
	Table *t = extract->next;
	while (t && strcmp(t->name, name)) t = t->next;
	return t;
}

int TabTableDefinitionCreate(void **result) {
	NEED(result);
	*result = table_new(NULL, "", NULL);
	return SUCCESS;
}

int TabTableDefinitionClose(void *def) {
	NEED(def);
	table_free(def);
	return SUCCESS;
}

int TabTableDefinitionGetDefaultCollation(void *def, int *result) {
	NEED(def); NEED(result);
	*result = ((Table *) def)->collation;
	return SUCCESS;
}

int TabTableDefinitionSetDefaultCollation(void *def, int collation) {
	NEED(def);
	if (!known(COLLATIONS, collation)) return fail(INVALID_ARGUMENT, "unknown collation %d", collation);
	((Table *) def)->collation = collation;
	return SUCCESS;
}

int TabTableDefinitionAddColumnWithCollation(void *def, const u16 *name, int type, int collation) {
	NEED(def); NEED(name);
	if (!known(TYPES, type)) return fail(INVALID_ARGUMENT, "unknown column type %d", type);
	if (!known(COLLATIONS, collation)) return fail(INVALID_ARGUMENT, "unknown collation %d", collation);
	char *text = narrow(name);
	add_column(def, text, type, collation);
	free(text);
	return SUCCESS;
}

int TabTableDefinitionAddColumn(void *def, const u16 *name, int type) {
	NEED(def);
	return TabTableDefinitionAddColumnWithCollation(def, name, type, ((Table *) def)->collation);
}

int TabTableDefinitionGetColumnCount(void *def, int *result) {
	NEED(def); NEED(result);
	*result = ((Table *) def)->count;
	return SUCCESS;
}

static int column(Table *d, int col, Column **c) {
	NEED(d);
	if (col < 0 || col >= d->count) return fail(BAD_INDEX, "column %d out of range (0..%d)", col, d->count - 1);
	*c = &d->cols[col];
	return SUCCESS;
}

int TabTableDefinitionGetColumnName(void *def, int col, void **result) {
	Column *c = NULL;
	NEED(result);
	int code = column(def, col, &c);
	if (c) *result = c->name16;
	return code;
}

int TabTableDefinitionGetColumnType(void *def, int col, int *result) {
	Column *c = NULL;
	NEED(result);
	int code = column(def, col, &c);
	if (c) *result = c->type;
	return code;
}

int TabTableDefinitionGetColumnCollation(void *def, int col, int *result) {
	Column *c = NULL;
	NEED(result);
	int code = column(def, col, &c);
	if (c) *result = c->collation;
	return code;
}

int TabRowCreate(void **result, void *def) {
	NEED(result); NEED(def);
	Table *row = *result = table_new(NULL, "", def);
	row->cells = check(calloc(row->count + 1, sizeof(char *)));
	return SUCCESS;
}

int TabRowClose(void *row) {
	NEED(row);
	table_free(row);
	return SUCCESS;
}

#define BIT(type) (1u << (type))
#define STRINGS (BIT(CHAR_STRING) | BIT(UNICODE_STRING))

/* Sets a cell to the printf-style text (NULL: null) if its column's type is in the bit set types. */
static int set_cell(Table *row, int col, unsigned types, const char *what, const char *format, ...) {
	Column *c = NULL;
	NEED(row);
	int code = column(row, col, &c);
	if (code) return code;
	if (!(types & BIT(c->type)))
		return fail(WRONG_TYPE, "column %d (%s) is %s: cannot set %s", col, c->name, TYPES[c->type], what);
	va_list args;
	va_start(args, format);
	free(row->cells[col]);
	row->cells[col] = NULL;
	if (format && vasprintf(&row->cells[col], format, args) < 0) check(NULL);
	va_end(args);
	return SUCCESS;
}

int TabRowSetNull(void *row, int col) { return set_cell(row, col, ~0u, "", NULL); }

int TabRowSetInteger(void *row, int col, int value) {
	return set_cell(row, col, BIT(INTEGER), "an integer", "%d", value);
}

/* 15 digits, or 17 if 15 do not read back as the same value */
int TabRowSetDouble(void *row, int col, double value) {
	char text[32];
	snprintf(text, sizeof text, "%.15g", value);
	return set_cell(row, col, BIT(DOUBLE), "a double", "%.*g", strtod(text, NULL) == value ? 15 : 17, value);
}

int TabRowSetBoolean(void *row, int col, int value) {
	return set_cell(row, col, BIT(BOOLEAN), "a boolean", value ? "true" : "false");
}

int TabRowSetString(void *row, int col, const u16 *value) {
	NEED(value);
	char *text = narrow(value);
	int code = set_cell(row, col, STRINGS, "a string", "%s", text);
	free(text);
	return code;
}

int TabRowSetCharString(void *row, int col, const char *value) {
	NEED(value);
	return set_cell(row, col, STRINGS, "a string", "%s", value);
}

int TabRowSetDate(void *row, int col, int year, int month, int day) {
	return set_cell(row, col, BIT(DATE), "a date", "%04d-%02d-%02d", year, month, day);
}

/* fraction: ten-thousandths of a second */
int TabRowSetDateTime(void *row, int col, int year, int month, int day, int hour, int minute, int second,
		int fraction) {
	return set_cell(row, col, BIT(DATETIME), "a datetime", "%04d-%02d-%02d %02d:%02d:%02d.%04d",
		year, month, day, hour, minute, second, fraction);
}

int TabRowSetDuration(void *row, int col, int months, int days, int hours, int minutes, int seconds,
		int nanoseconds) {
	return set_cell(row, col, BIT(DURATION), "a duration", "%d months %d days %02d:%02d:%02d.%09d",
		months, days, hours, minutes, seconds, nanoseconds);
}

int TabTableInsert(void *table, void *row) {
	NEED(table); NEED(row);
	Table *t = table, *r = row;
	int same = r->count == t->count;
	for (int i = 0; same && i < t->count; i++) same = r->cols[i].type == t->cols[i].type;
	if (!same) return fail(USAGE_ERROR, "row does not match the columns of table %s", t->name);
	fputs("row", t->rows);
	for (int i = 0; i < t->count; i++) {
		fputc('\t', t->rows);
		if (r->cells[i]) put_escaped(t->rows, r->cells[i], t->cols[i].type >= CHAR_STRING);  /* others have no SPECIAL */
		else fputs("NULL", t->rows);
	}
	fputc('\n', t->rows);
	return SUCCESS;
}

int TabTableGetTableDefinition(void *table, void **result) {
	NEED(table); NEED(result);
	*result = table_new(NULL, "", table);
	return SUCCESS;
}

#define HEADER "DataExtract stand-in extract 1"

static int extract_read(Table *e) {
	FILE *f = fopen(e->name, "r");
	if (!f) {
		if (errno != ENOENT || !(f = fopen(e->name, "w")))
			return fail(INVALID_FILE, "cannot open extract %s: %s", e->name, strerror(errno));
		fclose(f);
		remove(e->name);  /* written on close */
		return SUCCESS;
	}
	char *line = NULL;
	size_t size = 0;
	int number = 0, bad = 0;
	Table *t = NULL;
	while (!bad && getline(&line, &size, f) >= 0) {
		line[strcspn(line, "\n")] = 0;
		int n = 1;
		for (char *p = line; *p; p++) n += *p == '\t';
		char *rest = line, *key = strsep(&rest, "\t");
		if (++number == 1) {
			bad = n > 1 || strcmp(line, HEADER);
		} else if (!strcmp(key, "row") && t && n == t->count + 1) {
			if (rest) rest[-1] = '\t';  /* undo the split */
			fprintf(t->rows, "%s\n", line);
		} else {
			char *name = unescape(rest ? strsep(&rest, "\t") : "");
			int type = n == 4 ? value_of(TYPES, strsep(&rest, "\t")) : -1;
			int collation = n == 4 ? value_of(COLLATIONS, rest) : -1;
			if (!strcmp(key, "table") && n == 2 && !table_find(e, name))
				t = table_new(e, name, NULL);
			else if (!strcmp(key, "column") && t && !ftell(t->rows) && type >= 0 && collation >= 0)
				add_column(t, name, type, collation);
			else
				bad = 1;
			free(name);
		}
	}
	fclose(f);
	free(line);
	if (!bad && number) return SUCCESS;
	return fail(INVALID_FILE, "unreadable extract %s (line %d is not an extract line)", e->name, number ? number : 1);
}

static int extract_write(Table *e) {
	FILE *f = fopen(e->name, "w");
	if (!f) return fail(INVALID_FILE, "cannot write extract %s: %s", e->name, strerror(errno));
	fputs(HEADER "\n", f);
	for (Table *t = e->next; t; t = t->next) {
		fputs("table\t", f);
		put_escaped(f, t->name, 0);
		for (int c = 0; c < t->count; c++) {
			fputs("\ncolumn\t", f);
			put_escaped(f, t->cols[c].name, 0);
			fprintf(f, "\t%s\t%s", TYPES[t->cols[c].type], COLLATIONS[t->cols[c].collation]);
		}
		fflush(t->rows);
		fprintf(f, "\n%s", t->text);
	}
	return fclose(f) ? fail(INVALID_FILE, "cannot write extract %s", e->name) : SUCCESS;
}

int TabExtractCreate(void **result, const u16 *path) {
	NEED(result); NEED(path);
	char *text = narrow(path);
	Table *e = table_new(NULL, text, NULL);
	free(text);
	int code = extract_read(e);
	if (code) table_free(e);
	else *result = e;
	return code;
}

int TabExtractClose(void *extract) {
	NEED(extract);
	int code = extract_write(extract);
	table_free(extract);
	return code;
}

int TabExtractAddTable(void *extract, const u16 *name, void *def, void **result) {
	NEED(extract); NEED(name); NEED(def); NEED(result);
	char *text = narrow(name);
	int code = table_find(extract, text) ? fail(USAGE_ERROR, "table %s already exists", text) : SUCCESS;
	if (!code) *result = table_new(extract, text, def);
	free(text);
	return code;
}

int TabExtractOpenTable(void *extract, const u16 *name, void **result) {
	NEED(extract); NEED(name); NEED(result);
	char *text = narrow(name);
	Table *t = table_find(extract, text);
	int code = t ? SUCCESS : fail(USAGE_ERROR, "no table %s in the extract", text);
	if (t) *result = t;
	free(text);
	return code;
}

int TabExtractHasTable(void *extract, const u16 *name, int *result) {
	NEED(extract); NEED(name); NEED(result);
	char *text = narrow(name);
	*result = table_find(extract, text) != NULL;
	free(text);
	return SUCCESS;
}
