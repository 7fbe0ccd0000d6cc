/*
 * Stand-in for the native DataExtract extract library (the one com.elverel.DataExtract wraps with
 * JNA). It is NOT the real extract (.tde) format: it keeps table definitions, extracts, tables and
 * rows in memory, checks rows against their definition, and on TabExtractClose writes the extract
 * to its path as plain UTF-8 text, one line per table, column and row:
 *
 *   DataExtract stand-in extract 1
 *   table<TAB>Extract
 *   column<TAB>Id<TAB>INTEGER<TAB>EN_US
 *   column<TAB>City<TAB>UNICODE_STRING<TAB>DE
 *   column<TAB>Day<TAB>DATE<TAB>EN_US
 *   row<TAB>42<TAB>"Zürich ✓"<TAB>2024-02-29
 *   row<TAB>43<TAB>NULL<TAB>NULL
 *
 * Names are written with \\, \t, \n, \r escaped; string values are quoted with \" escaped too.
 * TabExtractCreate on a path that holds such a text reads it back. Values in the Type, Collation
 * and Result enums of the Java side must stay equal to the ones here.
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

typedef struct { int value; const char *name; } Name;
static const Name TYPES[] = { { INTEGER, "INTEGER" }, { DOUBLE, "DOUBLE" }, { BOOLEAN, "BOOLEAN" },
    { DATE, "DATE" }, { DATETIME, "DATETIME" }, { DURATION, "DURATION" },
    { CHAR_STRING, "CHAR_STRING" }, { UNICODE_STRING, "UNICODE_STRING" }, { 0, NULL } };
static const Name COLLATIONS[] = { { 0, "BINARY" }, { 1, "EN_US" }, { 2, "DE" }, { 0, NULL } };

typedef struct { char *name; int type, collation; unsigned short *name16; } Column;
typedef struct { int count, collation; Column *cols; } Def;
typedef struct { Def def; char **cells; } Row;  /* cells: value text as written, "NULL" for null */
typedef struct { char *name; Def def; int nrows; char ***rows; } Table;
typedef struct { char *path; int ntables; Table **tables; } Extract;

static __thread wchar_t last_error[1024];

/* ---- text helpers: UTF-8 / UTF-16 / wchar_t, escaping ---- */

static void *xrealloc(void *p, size_t n) {
    p = realloc(p, n ? n : 1);
    if (!p) { fputs("DataExtract stand-in: out of memory\n", stderr); abort(); }
    return p;
}

static char *xstrdup(const char *s) { return strcpy(xrealloc(NULL, strlen(s) + 1), s); }

/* Decodes one code point of UTF-8 and moves *p past it (a bad byte counts as itself). */
static unsigned next_utf8(const unsigned char **p) {
    const unsigned char *s = *p;
    int n = s[0] < 0xC0 ? 0 : s[0] < 0xE0 ? 1 : s[0] < 0xF0 ? 2 : 3;
    unsigned cp = n ? s[0] & (0x3F >> n) : s[0];
    for (int i = 1; i <= n; i++) {
        if ((s[i] & 0xC0) != 0x80) { *p = s + 1; return s[0]; }
        cp = cp << 6 | (s[i] & 0x3F);
    }
    *p = s + n + 1;
    return cp;
}

static char *put_utf8(char *o, unsigned cp) {
    if (cp < 0x80) { *o++ = cp; return o; }
    if (cp < 0x800) { *o++ = 0xC0 | cp >> 6; }
    else if (cp < 0x10000) { *o++ = 0xE0 | cp >> 12; *o++ = 0x80 | (cp >> 6 & 0x3F); }
    else { *o++ = 0xF0 | cp >> 18; *o++ = 0x80 | (cp >> 12 & 0x3F); *o++ = 0x80 | (cp >> 6 & 0x3F); }
    *o++ = 0x80 | (cp & 0x3F);
    return o;
}

static unsigned short *put_utf16(unsigned short *o, unsigned cp) {
    if (cp < 0x10000) { *o++ = cp; return o; }
    cp -= 0x10000;
    *o++ = 0xD800 | cp >> 10;
    *o++ = 0xDC00 | (cp & 0x3FF);
    return o;
}

static char *utf16_to_utf8(const unsigned short *s) {
    size_t n = 0;
    while (s[n]) n++;
    char *out = xrealloc(NULL, 3 * n + 1), *o = out;
    for (size_t i = 0; i < n; i++) {
        unsigned cp = s[i];
        if (cp >= 0xD800 && cp < 0xDC00 && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
            cp = 0x10000 + ((cp - 0xD800) << 10) + (s[++i] - 0xDC00);
        o = put_utf8(o, cp);
    }
    *o = 0;
    return out;
}

static unsigned short *utf8_to_utf16(const char *s) {
    unsigned short *out = xrealloc(NULL, 2 * (strlen(s) + 1)), *o = out;
    for (const unsigned char *p = (const unsigned char *) s; *p;) o = put_utf16(o, next_utf8(&p));
    *o = 0;
    return out;
}

/* Escapes \, tab, newline, CR (and " when quoting); a quoted result is put in double quotes. */
static char *escape(const char *s, int quote) {
    char *out = xrealloc(NULL, 2 * strlen(s) + 3), *o = out;
    if (quote) *o++ = '"';
    for (; *s; s++) {
        const char *e = strchr("\\\t\n\r\"", *s);
        if (e && (*s != '"' || quote)) { *o++ = '\\'; *o++ = "\\tnr\""[e - "\\\t\n\r\""]; }
        else *o++ = *s;
    }
    if (quote) *o++ = '"';
    *o = 0;
    return out;
}

static char *unescape(const char *s) {
    char *out = xrealloc(NULL, strlen(s) + 1), *o = out;
    for (; *s; s++) {
        const char *e = *s == '\\' && s[1] ? strchr("\\tnr\"", s[1]) : NULL;
        if (e) { *o++ = "\\\t\n\r\""[e - "\\tnr\""]; s++; }
        else *o++ = *s;
    }
    *o = 0;
    return out;
}

static const char *name_of(const Name *names, int value) {
    for (; names->name; names++) if (names->value == value) return names->name;
    return NULL;
}

static int value_of(const Name *names, const char *name) {
    for (; names->name; names++) if (!strcmp(names->name, name)) return names->value;
    return -1;
}

/* Records the message (printf-style, UTF-8) for TabGetLastErrorMessage and returns the code. */
static int fail(int code, const char *format, ...) {
    char text[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    wchar_t *o = last_error;
    for (const unsigned char *p = (const unsigned char *) text; *p;) *o++ = next_utf8(&p);
    *o = 0;
    return code;
}

#define NEED(p) do { if (!(p)) return fail(NULL_ARGUMENT, "%s is null", #p); } while (0)

/* ---- table definitions ---- */

static void def_add(Def *d, const char *name, int type, int collation) {
    d->cols = xrealloc(d->cols, (d->count + 1) * sizeof(Column));
    d->cols[d->count++] = (Column) { xstrdup(name), type, collation, NULL };
}

static void def_copy(Def *to, const Def *from) {
    *to = (Def) { 0, from->collation, NULL };
    for (int i = 0; i < from->count; i++)
        def_add(to, from->cols[i].name, from->cols[i].type, from->cols[i].collation);
}

static void def_free(Def *d) {
    for (int i = 0; i < d->count; i++) { free(d->cols[i].name); free(d->cols[i].name16); }
    free(d->cols);
}

int TabTableDefinitionCreate(void **result) {
    NEED(result);
    *result = xrealloc(NULL, sizeof(Def));
    *(Def *) *result = (Def) { 0, 0, NULL };
    return SUCCESS;
}

int TabTableDefinitionClose(void *def) {
    NEED(def);
    def_free(def);
    free(def);
    return SUCCESS;
}

int TabTableDefinitionGetDefaultCollation(void *def, int *result) {
    NEED(def); NEED(result);
    *result = ((Def *) def)->collation;
    return SUCCESS;
}

int TabTableDefinitionSetDefaultCollation(void *def, int collation) {
    NEED(def);
    if (!name_of(COLLATIONS, collation)) return fail(INVALID_ARGUMENT, "unknown collation %d", collation);
    ((Def *) def)->collation = collation;
    return SUCCESS;
}

int TabTableDefinitionAddColumnWithCollation(void *def, const unsigned short *name, int type, int collation) {
    NEED(def); NEED(name);
    if (!name_of(TYPES, type)) return fail(INVALID_ARGUMENT, "unknown column type %d", type);
    if (!name_of(COLLATIONS, collation)) return fail(INVALID_ARGUMENT, "unknown collation %d", collation);
    char *text = utf16_to_utf8(name);
    def_add(def, text, type, collation);
    free(text);
    return SUCCESS;
}

int TabTableDefinitionAddColumn(void *def, const unsigned short *name, int type) {
    NEED(def);
    return TabTableDefinitionAddColumnWithCollation(def, name, type, ((Def *) def)->collation);
}

int TabTableDefinitionGetColumnCount(void *def, int *result) {
    NEED(def); NEED(result);
    *result = ((Def *) def)->count;
    return SUCCESS;
}

/* Checks the definition and the column index; on success *c is the column. */
static int column(const Def *d, int col, Column **c) {
    *c = NULL;
    NEED(d);
    if (col < 0 || col >= d->count) return fail(BAD_INDEX, "column %d out of range (0..%d)", col, d->count - 1);
    *c = &d->cols[col];
    return SUCCESS;
}

int TabTableDefinitionGetColumnName(void *def, int col, void **result) {
    Column *c;
    NEED(result);
    int code = column(def, col, &c);
    if (code == SUCCESS) {
        if (!c->name16) c->name16 = utf8_to_utf16(c->name);
        *result = c->name16;
    }
    return code;
}

int TabTableDefinitionGetColumnType(void *def, int col, int *result) {
    Column *c;
    NEED(result);
    int code = column(def, col, &c);
    if (code == SUCCESS) *result = c->type;
    return code;
}

int TabTableDefinitionGetColumnCollation(void *def, int col, int *result) {
    Column *c;
    NEED(result);
    int code = column(def, col, &c);
    if (code == SUCCESS) *result = c->collation;
    return code;
}

/* ---- rows ---- */

static char **cells_copy(char **cells, int n) {
    char **out = xrealloc(NULL, n * sizeof(char *));
    for (int i = 0; i < n; i++) out[i] = xstrdup(cells[i]);
    return out;
}

static void cells_free(char **cells, int n) {
    for (int i = 0; i < n; i++) free(cells[i]);
    free(cells);
}

int TabRowCreate(void **result, void *def) {
    NEED(result); NEED(def);
    Row *row = xrealloc(NULL, sizeof(Row));
    def_copy(&row->def, def);
    row->cells = xrealloc(NULL, row->def.count * sizeof(char *));
    for (int i = 0; i < row->def.count; i++) row->cells[i] = xstrdup("NULL");
    *result = row;
    return SUCCESS;
}

int TabRowClose(void *row) {
    NEED(row);
    Row *r = row;
    cells_free(r->cells, r->def.count);
    def_free(&r->def);
    free(r);
    return SUCCESS;
}

/* Sets a cell to text after checking the index and that the column is of type t1 or t2 (0: any). */
static int set_cell(Row *row, int col, int t1, int t2, const char *what, const char *text) {
    Column *c;
    NEED(row);
    int code = column(&row->def, col, &c);
    if (code != SUCCESS) return code;
    if (t1 && c->type != t1 && c->type != t2)
        return fail(WRONG_TYPE, "column %d (%s) is %s: cannot set %s", col, c->name, name_of(TYPES, c->type), what);
    free(row->cells[col]);
    row->cells[col] = xstrdup(text);
    return SUCCESS;
}

int TabRowSetNull(void *row, int col) { return set_cell(row, col, 0, 0, "", "NULL"); }

int TabRowSetInteger(void *row, int col, int value) {
    char text[16];
    snprintf(text, sizeof text, "%d", value);
    return set_cell(row, col, INTEGER, INTEGER, "an integer", text);
}

int TabRowSetDouble(void *row, int col, double value) {
    char text[32];
    snprintf(text, sizeof text, "%.15g", value);
    if (strtod(text, NULL) != value) snprintf(text, sizeof text, "%.17g", value);
    return set_cell(row, col, DOUBLE, DOUBLE, "a double", text);
}

int TabRowSetBoolean(void *row, int col, int value) {
    return set_cell(row, col, BOOLEAN, BOOLEAN, "a boolean", value ? "true" : "false");
}

static int set_text(void *row, int col, const char *value) {
    char *text = escape(value, 1);
    int code = set_cell(row, col, CHAR_STRING, UNICODE_STRING, "a string", text);
    free(text);
    return code;
}

int TabRowSetString(void *row, int col, const unsigned short *value) {
    NEED(value);
    char *utf8 = utf16_to_utf8(value);
    int code = set_text(row, col, utf8);
    free(utf8);
    return code;
}

int TabRowSetCharString(void *row, int col, const char *value) {
    NEED(value);
    return set_text(row, col, value);
}

int TabRowSetDate(void *row, int col, int year, int month, int day) {
    char text[48];
    snprintf(text, sizeof text, "%04d-%02d-%02d", year, month, day);
    return set_cell(row, col, DATE, DATE, "a date", text);
}

/* fraction: ten-thousandths of a second */
int TabRowSetDateTime(void *row, int col, int year, int month, int day, int hour, int minute, int second,
                      int fraction) {
    char text[96];
    snprintf(text, sizeof text, "%04d-%02d-%02d %02d:%02d:%02d.%04d", year, month, day, hour, minute, second,
             fraction);
    return set_cell(row, col, DATETIME, DATETIME, "a datetime", text);
}

int TabRowSetDuration(void *row, int col, int months, int days, int hours, int minutes, int seconds,
                      int nanoseconds) {
    char text[112];
    snprintf(text, sizeof text, "%d months %d days %02d:%02d:%02d.%09d", months, days, hours, minutes, seconds,
             nanoseconds);
    return set_cell(row, col, DURATION, DURATION, "a duration", text);
}

/* ---- extracts and tables ---- */

static Table *table_add(Extract *e, const char *name, const Def *def) {
    Table *t = xrealloc(NULL, sizeof(Table));
    *t = (Table) { xstrdup(name), { 0, 0, NULL }, 0, NULL };
    if (def) def_copy(&t->def, def);
    e->tables = xrealloc(e->tables, (e->ntables + 1) * sizeof(Table *));
    e->tables[e->ntables++] = t;
    return t;
}

static Table *table_find(Extract *e, const char *name) {
    for (int i = 0; i < e->ntables; i++) if (!strcmp(e->tables[i]->name, name)) return e->tables[i];
    return NULL;
}

static void table_append(Table *t, char **cells) {
    t->rows = xrealloc(t->rows, (t->nrows + 1) * sizeof(char **));
    t->rows[t->nrows++] = cells;
}

static void extract_free(Extract *e) {
    for (int i = 0; i < e->ntables; i++) {
        Table *t = e->tables[i];
        for (int r = 0; r < t->nrows; r++) cells_free(t->rows[r], t->def.count);
        def_free(&t->def);
        free(t->rows);
        free(t->name);
        free(t);
    }
    free(e->tables);
    free(e->path);
    free(e);
}

#define HEADER "DataExtract stand-in extract 1"

/* Reads the text written by extract_write; returns 0, or the number of the first bad line. */
static int extract_read(Extract *e, FILE *f) {
    char *line = NULL, **field = NULL;
    size_t size = 0;
    ssize_t len;
    int number = 0, bad = 0;
    Table *t = NULL;
    while (!bad && (len = getline(&line, &size, f)) >= 0) {
        number++;
        if (len > 0 && line[len - 1] == '\n') line[--len] = 0;
        if (number == 1) { bad = strcmp(line, HEADER) != 0; continue; }
        int n = 1;
        for (char *p = line; *p; p++) n += *p == '\t';
        field = xrealloc(field, n * sizeof(char *));
        char *p = line;
        for (int i = 0; i < n; i++) field[i] = strsep(&p, "\t");
        char *name = n > 1 ? unescape(field[1]) : NULL;
        if (!strcmp(field[0], "table") && n == 2 && !table_find(e, name)) {
            t = table_add(e, name, NULL);
        } else if (!strcmp(field[0], "column") && n == 4 && t && !t->nrows
                   && value_of(TYPES, field[2]) > 0 && value_of(COLLATIONS, field[3]) >= 0) {
            def_add(&t->def, name, value_of(TYPES, field[2]), value_of(COLLATIONS, field[3]));
        } else if (!strcmp(field[0], "row") && t && n == t->def.count + 1) {
            table_append(t, cells_copy(field + 1, t->def.count));
        } else {
            bad = 1;
        }
        free(name);
    }
    free(line);
    free(field);
    if (number == 0) return 1;  /* an empty file */
    return bad ? number : 0;
}

static int extract_write(Extract *e) {
    FILE *f = fopen(e->path, "w");
    if (!f) return fail(INVALID_FILE, "cannot write extract %s: %s", e->path, strerror(errno));
    fprintf(f, "%s\n", HEADER);
    for (int i = 0; i < e->ntables; i++) {
        Table *t = e->tables[i];
        char *name = escape(t->name, 0);
        fprintf(f, "table\t%s\n", name);
        free(name);
        for (int c = 0; c < t->def.count; c++) {
            name = escape(t->def.cols[c].name, 0);
            fprintf(f, "column\t%s\t%s\t%s\n", name, name_of(TYPES, t->def.cols[c].type),
                    name_of(COLLATIONS, t->def.cols[c].collation));
            free(name);
        }
        for (int r = 0; r < t->nrows; r++) {
            fputs("row", f);
            for (int c = 0; c < t->def.count; c++) fprintf(f, "\t%s", t->rows[r][c]);
            fputc('\n', f);
        }
    }
    return fclose(f) ? fail(INVALID_FILE, "cannot write extract %s", e->path) : SUCCESS;
}

int TabExtractCreate(void **result, const unsigned short *path) {
    NEED(result); NEED(path);
    Extract *e = xrealloc(NULL, sizeof(Extract));
    *e = (Extract) { utf16_to_utf8(path), 0, NULL };
    FILE *f = fopen(e->path, "r");
    int bad = 0, code = SUCCESS;
    if (f) {
        bad = extract_read(e, f);
        fclose(f);
    } else if (errno != ENOENT || !(f = fopen(e->path, "w"))) {
        code = fail(INVALID_FILE, "cannot open extract %s: %s", e->path, strerror(errno));
    } else {
        fclose(f);
        remove(e->path);  /* written on close */
    }
    if (bad) code = fail(INVALID_FILE, "unreadable extract %s (line %d is not an extract line)", e->path, bad);
    if (code != SUCCESS) extract_free(e);
    else *result = e;
    return code;
}

int TabExtractClose(void *extract) {
    NEED(extract);
    int code = extract_write(extract);
    extract_free(extract);
    return code;
}

int TabExtractAddTable(void *extract, const unsigned short *name, void *def, void **result) {
    NEED(extract); NEED(name); NEED(def); NEED(result);
    char *text = utf16_to_utf8(name);
    int code = SUCCESS;
    if (table_find(extract, text)) code = fail(USAGE_ERROR, "table %s already exists", text);
    else *result = table_add(extract, text, def);
    free(text);
    return code;
}

int TabExtractOpenTable(void *extract, const unsigned short *name, void **result) {
    NEED(extract); NEED(name); NEED(result);
    char *text = utf16_to_utf8(name);
    Table *t = table_find(extract, text);
    int code = t ? SUCCESS : fail(USAGE_ERROR, "no table %s in the extract", text);
    if (t) *result = t;
    free(text);
    return code;
}

int TabExtractHasTable(void *extract, const unsigned short *name, int *result) {
    NEED(extract); NEED(name); NEED(result);
    char *text = utf16_to_utf8(name);
    *result = table_find(extract, text) != NULL;
    free(text);
    return SUCCESS;
}

int TabTableInsert(void *table, void *row) {
    NEED(table); NEED(row);
    Table *t = table;
    Row *r = row;
    int same = r->def.count == t->def.count;
    for (int i = 0; same && i < t->def.count; i++) same = r->def.cols[i].type == t->def.cols[i].type;
    if (!same) return fail(USAGE_ERROR, "row does not match the columns of table %s", t->name);
    table_append(t, cells_copy(r->cells, t->def.count));
    return SUCCESS;
}

int TabTableGetTableDefinition(void *table, void **result) {
    NEED(table); NEED(result);
    Def *d = xrealloc(NULL, sizeof(Def));
    def_copy(d, &((Table *) table)->def);
    *result = d;
    return SUCCESS;
}

const wchar_t *TabGetLastErrorMessage(void) { return last_error; }

/* Nothing global is held besides the error text. */
void TabShutdown(void) {}

/* wchar_t (UTF-32 here) to zero-ended UTF-16 units; out holds one unit per Java char plus the end. */
void ToTableauString(const wchar_t *in, void *out) {
    unsigned short *o = out;
    for (; *in; in++) o = put_utf16(o, (unsigned) *in);
    *o = 0;
}

/*
 * 16-bit units to zero-ended wchar_t, one wchar_t per unit (surrogates too): StringUtils reads back as
 * many chars as there were units, each from one wchar_t, so a pair reaches Java as the same pair.
 */
void FromTableauString(const unsigned short *in, void *out) {
    wchar_t *o = out;
    while ((*o++ = *in++)) {}
}
