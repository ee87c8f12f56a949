/*
 * Stand-in replacement for the native CalcTapeLibJni engine, written from the Java callers:
 * buttons (jni/CalcTapeButton, CalcTapeButtons) and keyboard layouts (jni/CalcTapeKeyboardLayout,
 * CalcTapeKeyboardLayouts, CalcTapeKeyboardLayoutItem, CalcTapeKeyboardView).
 *
 * Buttons and layouts live in memory, addressed by id. Java does the file I/O; save/load use a
 * plain UTF-8 text format of "key=value" lines after a header line (see save_button/save_layout).
 * Insertion texts are stored with '.' as decimal and ',' as group separator between digits and
 * converted to the caller's separators on the way in and out.
 */
#include <jni.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ctkb_util.h"

/* ---- shared string helpers ---------------------------------------------------------------- */

unsigned ctkb_next_cp(const char **p)
{
    const unsigned char *s = (const unsigned char *)*p;
    unsigned c = s[0], cp, n, i;
    if (c < 0x80) { *p += 1; return c; }
    if (c >= 0xC2 && c < 0xE0) { n = 1; cp = c & 0x1F; }
    else if (c >= 0xE0 && c < 0xF0) { n = 2; cp = c & 0x0F; }
    else if (c >= 0xF0 && c < 0xF5) { n = 3; cp = c & 0x07; }
    else { *p += 1; return 0xFFFD; }
    for (i = 1; i <= n; i++) {
        if ((s[i] & 0xC0) != 0x80) { *p += i; return 0xFFFD; }
        cp = (cp << 6) | (s[i] & 0x3F);
    }
    *p += n + 1;
    return cp;
}

int ctkb_chars(JNIEnv *env, jstring s, jchar **out)
{
    jsize n = s ? (*env)->GetStringLength(env, s) : 0;
    *out = malloc(sizeof(jchar) * ((size_t)n + 1));
    if (n) (*env)->GetStringRegion(env, s, 0, n, *out);
    (*out)[n] = 0;
    return n;
}

int ctkb_put_utf8(char *out, unsigned c)
{
    if (c < 0x80) { out[0] = (char)c; return 1; }
    if (c < 0x800) { out[0] = (char)(0xC0 | c >> 6); out[1] = (char)(0x80 | (c & 0x3F)); return 2; }
    if (c < 0x10000) {
        out[0] = (char)(0xE0 | c >> 12); out[1] = (char)(0x80 | ((c >> 6) & 0x3F));
        out[2] = (char)(0x80 | (c & 0x3F));
        return 3;
    }
    out[0] = (char)(0xF0 | c >> 18); out[1] = (char)(0x80 | ((c >> 12) & 0x3F));
    out[2] = (char)(0x80 | ((c >> 6) & 0x3F)); out[3] = (char)(0x80 | (c & 0x3F));
    return 4;
}

int ctkb_utf16_to_utf8(const jchar *u, int n, char *out)
{
    int i, o = 0;
    for (i = 0; i < n; i++) {
        unsigned c = u[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        o += ctkb_put_utf8(out + o, c);
    }
    return o;
}

char *ctkb_utf8(JNIEnv *env, jstring s)
{
    jchar *u;
    int n = ctkb_chars(env, s, &u);
    char *out = malloc((size_t)n * 3 + 1);
    out[ctkb_utf16_to_utf8(u, n, out)] = 0;
    free(u);
    return out;
}

jstring ctkb_jstr(JNIEnv *env, const char *utf8)
{
    const char *p = utf8 ? utf8 : "";
    jchar *buf = malloc((strlen(p) + 1) * sizeof(jchar));
    jsize n = 0;
    jstring r;
    while (*p) {
        unsigned c = ctkb_next_cp(&p);
        if (c >= 0x10000) { c -= 0x10000; buf[n++] = (jchar)(0xD800 + (c >> 10)); c = 0xDC00 + (c & 0x3FF); }
        buf[n++] = (jchar)c;
    }
    r = (*env)->NewString(env, buf, n);
    free(buf);
    return r;
}

static char *dup_str(const char *s) { return strcpy(malloc(strlen(s ? s : "") + 1), s ? s : ""); }
static void set_str(char **dst, const char *s) { free(*dst); *dst = dup_str(s); }

static jobjectArray str_array(JNIEnv *env, const char **items, int n)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray arr = (*env)->NewObjectArray(env, n, cls, NULL);
    int i;
    for (i = 0; i < n; i++) {
        jstring s = ctkb_jstr(env, items[i]);
        (*env)->SetObjectArrayElement(env, arr, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return arr;
}

/* Growing text buffer for save(). */
typedef struct { char *p; size_t n, cap; } Buf;
static void buf_add(Buf *b, const char *s, size_t n)
{
    if (b->n + n + 1 > b->cap) { b->cap = (b->n + n + 1) * 2; b->p = realloc(b->p, b->cap); }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
}
static void buf_str(Buf *b, const char *s) { buf_add(b, s, strlen(s)); }
/* A value and the line end; '\\', '\n' and '\r' in it are escaped. */
static void buf_val(Buf *b, const char *val)
{
    for (; val && *val; val++) {
        if (*val == '\\') buf_str(b, "\\\\");
        else if (*val == '\n') buf_str(b, "\\n");
        else if (*val == '\r') buf_str(b, "\\r");
        else buf_add(b, val, 1);
    }
    buf_str(b, "\n");
}
static void buf_kv(Buf *b, const char *key, const char *val)
{
    buf_str(b, key);
    buf_str(b, "=");
    buf_val(b, val);
}
static jbyteArray buf_bytes(JNIEnv *env, Buf *b)
{
    jbyteArray arr = (*env)->NewByteArray(env, (jsize)b->n);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize)b->n, (const jbyte *)b->p);
    free(b->p);
    return arr;
}
static void unescape(char *s)
{
    char *o = s;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *o++ = *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s;
        } else *o++ = *s;
    }
    *o = 0;
}
/* Copies a byte[] into a NUL-terminated string (NUL bytes end it). */
static char *bytes_str(JNIEnv *env, jbyteArray bytes)
{
    jsize n = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    char *s = malloc((size_t)n + 1);
    if (n) (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)s);
    s[n] = 0;
    return s;
}
/* Next line of a text (splits in place, strips '\r'), or NULL at the end. */
static char *next_line(char **cur)
{
    char *line = *cur, *nl;
    size_t n;
    if (!line || !*line) return NULL;
    nl = strchr(line, '\n');
    if (nl) { *nl = 0; *cur = nl + 1; } else *cur = line + strlen(line);
    n = strlen(line);
    if (n && line[n - 1] == '\r') line[n - 1] = 0;
    return line;
}
/* Id from a file path or name: last path element without its extension. */
static char *id_from_path(const char *path)
{
    const char *base = strrchr(path, '/');
    char *id = dup_str(base ? base + 1 : path), *dot = strrchr(id, '.');
    if (dot && dot != id) *dot = 0;
    return id;
}
static void throw_io(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls) (*env)->ThrowNew(env, cls, msg);
}

/* ---- buttons -------------------------------------------------------------------------------- */

/* Ordinals of CalcTapeButtonBaseType. */
enum { B_USER, B_NONE, B_NUMBER, B_OPERATOR, B_FUNCTION, B_CLEAR_ALL, B_SYSTEM, B_UNSUPPORTED };
/* Ordinals of CalcTapeButtonActionType (53 values, same order). */
enum {
    A_USER, A_NONE, A_CLEAR_ALL, A_BACKSPACE, A_DELETE, A_HIDE_KEYBOARD, A_FN, A_COPY_RESULT,
    A_EXPLAIN, A_NUMBER, A_DECIMAL, A_ENTER, A_PLUS, A_MINUS, A_PLUS_MINUS, A_MULTIPLY, A_DIVIDE,
    A_PERCENT, A_POW2, A_POW3, A_POWN, A_INVERSE, A_SWITCH_SIGN, A_SQRT, A_SIN, A_COS, A_TAN,
    A_ATAN, A_PI, A_MEM_CLEAR, A_MEM_PLUS, A_MEM_MINUS, A_MEM_RECALL, A_REDO, A_UNDO, A_UP, A_DOWN,
    A_LEFT, A_RIGHT, A_SELECT_START, A_SELECT_END, A_COPY, A_CUT, A_PASTE, A_POS1, A_END,
    A_LINE_START, A_LINE_END, A_CLEAR_LINE, A_BRACKET_OPEN, A_BRACKET_CLOSE, A_PERCENT_HINT,
    A_UNSUPPORTED
};
/* Ordinals of CalcTapeButtonSize. */
enum { S_NORMAL, S_WIDE, S_TALL, S_BIG };

typedef struct {
    char *id, *caption, *name, *text, *file;
    int base, action, newline, repeat;
    int sys;    /* from the system table: never removed */
    int custom; /* changed by a setter or loaded from a file: tax data leaves it alone */
} Btn;

typedef struct {
    const char *id; int base, action; const char *caption, *name, *text; int newline, repeat;
} BtnDef;

static const BtnDef SYSTEM_BUTTONS[] = {
    {"", B_NONE, A_NONE, "", "", "", 0, 0},
    {"0", B_NUMBER, A_NUMBER, "0", "0", "0", 0, 0}, {"1", B_NUMBER, A_NUMBER, "1", "1", "1", 0, 0},
    {"2", B_NUMBER, A_NUMBER, "2", "2", "2", 0, 0}, {"3", B_NUMBER, A_NUMBER, "3", "3", "3", 0, 0},
    {"4", B_NUMBER, A_NUMBER, "4", "4", "4", 0, 0}, {"5", B_NUMBER, A_NUMBER, "5", "5", "5", 0, 0},
    {"6", B_NUMBER, A_NUMBER, "6", "6", "6", 0, 0}, {"7", B_NUMBER, A_NUMBER, "7", "7", "7", 0, 0},
    {"8", B_NUMBER, A_NUMBER, "8", "8", "8", 0, 0}, {"9", B_NUMBER, A_NUMBER, "9", "9", "9", 0, 0},
    {"DEC", B_NUMBER, A_DECIMAL, ".", "Decimal point", ".", 0, 0},
    {"PLUS", B_OPERATOR, A_PLUS, "+", "Plus", "+", 0, 0},
    {"MINUS", B_OPERATOR, A_MINUS, "\xE2\x88\x92", "Minus", "-", 0, 0},
    {"MUL", B_OPERATOR, A_MULTIPLY, "\xC3\x97", "Times", "*", 0, 0},
    {"DIV", B_OPERATOR, A_DIVIDE, "\xC3\xB7", "Divide", "/", 0, 0},
    {"EQUALS", B_OPERATOR, A_ENTER, "=", "Sum", "=", 1, 0},
    {"ENTER", B_SYSTEM, A_ENTER, "\xE2\x86\xB5", "Enter", "", 1, 0},
    {"PERCENT", B_FUNCTION, A_PERCENT, "%", "Percent", "%", 0, 0},
    {"BR_OPEN", B_OPERATOR, A_BRACKET_OPEN, "(", "Open bracket", "(", 0, 0},
    {"BR_CLOSE", B_OPERATOR, A_BRACKET_CLOSE, ")", "Close bracket", ")", 0, 0},
    {"POW2", B_FUNCTION, A_POW2, "x\xC2\xB2", "Square", "^2", 0, 0},
    {"POW3", B_FUNCTION, A_POW3, "x\xC2\xB3", "Cube", "^3", 0, 0},
    {"POWN", B_FUNCTION, A_POWN, "x\xE2\x81\xBF", "Power", "^", 0, 0},
    {"INV", B_FUNCTION, A_INVERSE, "1/x", "Inverse", "^-1", 0, 0},
    {"SIGN", B_FUNCTION, A_SWITCH_SIGN, "\xC2\xB1", "Change sign", "*-1", 0, 0},
    {"SQRT", B_FUNCTION, A_SQRT, "\xE2\x88\x9A", "Square root", "sqrt(", 0, 0},
    {"SIN", B_FUNCTION, A_SIN, "sin", "Sine", "sin(", 0, 0},
    {"COS", B_FUNCTION, A_COS, "cos", "Cosine", "cos(", 0, 0},
    {"TAN", B_FUNCTION, A_TAN, "tan", "Tangent", "tan(", 0, 0},
    {"ATAN", B_FUNCTION, A_ATAN, "atan", "Arc tangent", "atan(", 0, 0},
    {"PI", B_FUNCTION, A_PI, "\xCF\x80", "Pi", "pi", 0, 0},
    {"MC", B_SYSTEM, A_MEM_CLEAR, "MC", "Memory clear", "", 0, 0},
    {"MPLUS", B_SYSTEM, A_MEM_PLUS, "M+", "Memory plus", "", 0, 0},
    {"MMINUS", B_SYSTEM, A_MEM_MINUS, "M\xE2\x88\x92", "Memory minus", "", 0, 0},
    {"MR", B_SYSTEM, A_MEM_RECALL, "MR", "Memory recall", "", 0, 0},
    {"UNDO", B_SYSTEM, A_UNDO, "Undo", "Undo", "", 0, 0},
    {"REDO", B_SYSTEM, A_REDO, "Redo", "Redo", "", 0, 0},
    {"AC", B_CLEAR_ALL, A_CLEAR_ALL, "AC", "Clear all", "", 0, 0},
    {"BACK", B_SYSTEM, A_BACKSPACE, "\xE2\x8C\xAB", "Backspace", "", 0, 1},
    {"DEL", B_SYSTEM, A_DELETE, "\xE2\x8C\xA6", "Delete", "", 0, 1},
    {"UP", B_SYSTEM, A_UP, "\xE2\x86\x91", "Line up", "", 0, 1},
    {"DOWN", B_SYSTEM, A_DOWN, "\xE2\x86\x93", "Line down", "", 0, 1},
    {"LEFT", B_SYSTEM, A_LEFT, "\xE2\x86\x90", "Left", "", 0, 1},
    {"RIGHT", B_SYSTEM, A_RIGHT, "\xE2\x86\x92", "Right", "", 0, 1},
    {"POS1", B_SYSTEM, A_POS1, "Top", "Start of text", "", 0, 0},
    {"END", B_SYSTEM, A_END, "Bottom", "End of text", "", 0, 0},
    {"LINE_START", B_SYSTEM, A_LINE_START, "\xE2\x87\xA4", "Start of line", "", 0, 1},
    {"LINE_END", B_SYSTEM, A_LINE_END, "\xE2\x87\xA5", "End of line", "", 0, 1},
    {"SELECT", B_SYSTEM, A_SELECT_START, "Select", "Select", "", 0, 0},
    {"COPY", B_SYSTEM, A_COPY, "Copy", "Copy", "", 0, 0},
    {"CUT", B_SYSTEM, A_CUT, "Cut", "Cut", "", 0, 0},
    {"PASTE", B_SYSTEM, A_PASTE, "Paste", "Paste", "", 0, 0},
    {"COPY_RESULT", B_SYSTEM, A_COPY_RESULT, "Copy =", "Copy result", "", 0, 0},
    {"HIDE", B_SYSTEM, A_HIDE_KEYBOARD, "Hide", "Hide keyboard", "", 0, 0},
    /* system user buttons: user buttons the app fills in (tax data, info text) */
    {"+TAX", B_USER, A_USER, "", "Add tax", "", 0, 0},
    {"-TAX", B_USER, A_USER, "", "Remove tax", "", 0, 0},
    {"+TAX2", B_USER, A_USER, "", "Add reduced tax", "", 0, 0},
    {"-TAX2", B_USER, A_USER, "", "Remove reduced tax", "", 0, 0},
    {"USER_INFO", B_USER, A_EXPLAIN, "?", "User button", "", 0, 0},
};
#define N_SYSTEM_BUTTONS ((int)(sizeof SYSTEM_BUTTONS / sizeof SYSTEM_BUTTONS[0]))

/* VAT rates (standard, reduced) by country; the first entry is the default. */
static const struct { const char *country, *rate, *reduced; } TAX_RATES[] = {
    {"DE", "19", "7"}, {"AT", "20", "10"}, {"CH", "8.1", "2.6"}, {"FR", "20", "5.5"},
    {"IT", "22", "10"}, {"ES", "21", "10"}, {"NL", "21", "9"}, {"BE", "21", "6"},
    {"GB", "20", "5"}, {"IE", "23", "13.5"}, {"PL", "23", "8"}, {"SE", "25", "12"},
    {"PT", "23", "6"}, {"LU", "17", "8"},
};

static Btn *btns;
static int nbtn, capbtn;

static Btn *add_btn(const char *id)
{
    Btn *b;
    if (nbtn == capbtn) { capbtn = capbtn ? capbtn * 2 : 128; btns = realloc(btns, capbtn * sizeof *btns); }
    b = &btns[nbtn++];
    memset(b, 0, sizeof *b);
    b->id = dup_str(id); b->caption = dup_str(""); b->name = dup_str(""); b->text = dup_str("");
    b->file = dup_str("");
    b->base = B_USER; b->action = A_USER;
    return b;
}

static void apply_tax(Btn *b, const char *rate)
{
    char buf[64];
    int minus = b->id[0] == '-';
    snprintf(buf, sizeof buf, "%s%s%%", minus ? "\xE2\x88\x92" : "+", rate);
    set_str(&b->caption, buf);
    if (minus) snprintf(buf, sizeof buf, "/%.10g", 1.0 + atof(rate) / 100.0);
    else snprintf(buf, sizeof buf, "+%s%%", rate);
    set_str(&b->text, buf);
}

static int is_tax_id(const char *id)
{
    return !strcmp(id, "+TAX") || !strcmp(id, "-TAX") || !strcmp(id, "+TAX2") || !strcmp(id, "-TAX2");
}

static Btn *find_btn(const char *id);

static void ensure_buttons(void)
{
    int i;
    for (i = 0; i < N_SYSTEM_BUTTONS; i++) {
        const BtnDef *d = &SYSTEM_BUTTONS[i];
        Btn *b;
        if (find_btn(d->id)) continue;
        b = add_btn(d->id);
        b->base = d->base; b->action = d->action; b->newline = d->newline; b->repeat = d->repeat;
        b->sys = 1;
        set_str(&b->caption, d->caption); set_str(&b->name, d->name); set_str(&b->text, d->text);
        if (is_tax_id(d->id)) apply_tax(b, strchr(d->id, '2') ? TAX_RATES[0].reduced : TAX_RATES[0].rate);
    }
}

static Btn *find_btn(const char *id)
{
    int i;
    for (i = 0; i < nbtn; i++)
        if (!strcmp(btns[i].id, id)) return &btns[i];
    return NULL;
}

/* Button by Java id, or NULL; the system table is set up on first use. */
static Btn *jbtn(JNIEnv *env, jstring jid)
{
    char *id = ctkb_utf8(env, jid);
    Btn *b;
    if (!nbtn) ensure_buttons();
    b = find_btn(id);
    free(id);
    return b;
}

/* Swaps the separators of numbers: '.'/',' between two digits become dec/group (to_java) or the
 * other way round. A lone decimal key gets the caller's decimal separator. */
static char *convert_separators(const char *s, unsigned dec, unsigned group, int to_java)
{
    Buf b = {0};
    const char *p = s, *prev = NULL;
    buf_str(&b, "");
    while (*p) {
        const char *start = p;
        unsigned c = ctkb_next_cp(&p), out = c;
        int between = prev && *prev >= '0' && *prev <= '9' && *p >= '0' && *p <= '9';
        if (between && to_java) out = c == '.' ? dec : c == ',' ? group : c;
        else if (between) out = c == dec ? '.' : c == group ? ',' : c;
        if (out == c) buf_add(&b, start, (size_t)(p - start));
        else {
            char tmp[4];
            buf_add(&b, tmp, (size_t)ctkb_put_utf8(tmp, out));
        }
        prev = start;
    }
    return b.p;
}

#define BTN_FN(ret, name) JNIEXPORT ret JNICALL Java_de_welvelia_calctape_jni_CalcTapeButton_##name
#define BTNS_FN(ret, name) JNIEXPORT ret JNICALL Java_de_welvelia_calctape_jni_CalcTapeButtons_##name

BTN_FN(jint, getActionType)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    return b ? b->action : A_UNSUPPORTED;
}
BTN_FN(jint, getBaseType)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    return b ? b->base : B_UNSUPPORTED;
}
BTN_FN(jstring, getCaption)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    return ctkb_jstr(env, b ? b->caption : "");
}
BTN_FN(jstring, getFileName)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    return ctkb_jstr(env, b ? b->file : "");
}
BTN_FN(jstring, getName)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    return ctkb_jstr(env, b ? b->name : "");
}
BTN_FN(jstring, getInsertionText)(JNIEnv *env, jclass c, jstring id, jchar dec, jchar group)
{
    Btn *b = jbtn(env, id);
    char *s;
    jstring r;
    if (!b) return ctkb_jstr(env, "");
    if (b->action == A_DECIMAL) return (*env)->NewString(env, &dec, 1);
    s = convert_separators(b->text, dec, group, 1);
    r = ctkb_jstr(env, s);
    free(s);
    return r;
}
BTN_FN(jboolean, isAppendNewLine)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    return b && b->newline;
}
BTN_FN(jboolean, isRepeatable)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    return b && b->repeat;
}

BTN_FN(void, setAppendNewLine)(JNIEnv *env, jclass c, jstring id, jboolean v)
{
    Btn *b = jbtn(env, id);
    if (b) { b->newline = v != 0; b->custom = 1; }
}
BTN_FN(void, setRepeatable)(JNIEnv *env, jclass c, jstring id, jboolean v)
{
    Btn *b = jbtn(env, id);
    if (b) { b->repeat = v != 0; b->custom = 1; }
}
static void set_btn_field(JNIEnv *env, jstring id, jstring v, size_t off)
{
    Btn *b = jbtn(env, id);
    if (b) {
        char **dst = (char **)((char *)b + off);
        free(*dst);
        *dst = ctkb_utf8(env, v);
        b->custom = 1;
    }
}
BTN_FN(void, setCaption)(JNIEnv *env, jclass c, jstring id, jstring v) { set_btn_field(env, id, v, offsetof(Btn, caption)); }
BTN_FN(void, setName)(JNIEnv *env, jclass c, jstring id, jstring v) { set_btn_field(env, id, v, offsetof(Btn, name)); }
BTN_FN(void, setFileName)(JNIEnv *env, jclass c, jstring id, jstring v)
{
    Btn *b = jbtn(env, id);
    if (b) { free(b->file); b->file = ctkb_utf8(env, v); }
}
BTN_FN(void, setInsertionText)(JNIEnv *env, jclass c, jstring id, jstring v, jchar dec, jchar group)
{
    Btn *b = jbtn(env, id);
    if (b) {
        char *s = ctkb_utf8(env, v);
        free(b->text);
        b->text = convert_separators(s, dec, group, 0);
        free(s);
        b->custom = 1;
    }
}

/* Button file:
 *   calctape-button 1
 *   id=<id>  base=<base type>  action=<action type>  caption=  name=  text=<insertion text,
 *   '.'/',' separators>  newline=0|1  repeat=0|1      (one key=value per line) */
static const char BTN_HEADER[] = "calctape-button 1";

BTN_FN(jbyteArray, save)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    Buf buf = {0};
    char num[16];
    buf_str(&buf, BTN_HEADER);
    buf_str(&buf, "\n");
    if (b) {
        buf_kv(&buf, "id", b->id);
        snprintf(num, sizeof num, "%d", b->base); buf_kv(&buf, "base", num);
        snprintf(num, sizeof num, "%d", b->action); buf_kv(&buf, "action", num);
        buf_kv(&buf, "caption", b->caption);
        buf_kv(&buf, "name", b->name);
        buf_kv(&buf, "text", b->text);
        buf_kv(&buf, "newline", b->newline ? "1" : "0");
        buf_kv(&buf, "repeat", b->repeat ? "1" : "0");
    }
    return buf_bytes(env, &buf);
}

/* Adds the button of the file, or replaces the one with the same id. Returns its id. */
BTN_FN(jstring, load)(JNIEnv *env, jclass c, jbyteArray bytes, jstring defaultId)
{
    char *text = bytes_str(env, bytes), *cur = text, *line, *id = NULL;
    char *caption = NULL, *name = NULL, *ins = NULL;
    int base = B_USER, action = A_USER, newline = 0, repeat = 0;
    Btn *b;
    jstring r;
    if (!nbtn) ensure_buttons();
    line = next_line(&cur);
    if (!line || strcmp(line, BTN_HEADER)) {
        free(text);
        throw_io(env, "not a button file");
        return NULL;
    }
    while ((line = next_line(&cur))) {
        char *eq = strchr(line, '='), *v;
        if (!eq) continue;
        *eq = 0;
        v = eq + 1;
        unescape(v);
        if (!strcmp(line, "id")) id = v;
        else if (!strcmp(line, "base")) base = atoi(v);
        else if (!strcmp(line, "action")) action = atoi(v);
        else if (!strcmp(line, "caption")) caption = v;
        else if (!strcmp(line, "name")) name = v;
        else if (!strcmp(line, "text")) ins = v;
        else if (!strcmp(line, "newline")) newline = atoi(v) != 0;
        else if (!strcmp(line, "repeat")) repeat = atoi(v) != 0;
    }
    {
        char *def = ctkb_utf8(env, defaultId), *fallback = id_from_path(def);
        b = find_btn(id && *id ? id : fallback);
        if (!b) b = add_btn(id && *id ? id : fallback);
        set_str(&b->file, strrchr(def, '/') ? strrchr(def, '/') + 1 : def);
        free(def);
        free(fallback);
    }
    if (!b->sys) { b->base = base; b->action = action; }
    set_str(&b->caption, caption); set_str(&b->name, name); set_str(&b->text, ins);
    b->newline = newline; b->repeat = repeat; b->custom = 1;
    r = ctkb_jstr(env, b->id);
    free(text);
    return r;
}

BTNS_FN(jstring, addUserButton)(JNIEnv *env, jclass c, jstring jid)
{
    char *id = ctkb_utf8(env, jid), buf[32];
    Btn *b;
    jstring r;
    int n = 1;
    if (!nbtn) ensure_buttons();
    while (!*id || find_btn(id)) { /* a free id: the offered one, else user1, user2, ... */
        snprintf(buf, sizeof buf, "user%d", n++);
        set_str(&id, buf);
    }
    b = add_btn(id);
    set_str(&b->name, "User button");
    r = ctkb_jstr(env, b->id);
    free(id);
    return r;
}

BTNS_FN(void, removeUserButton)(JNIEnv *env, jclass c, jstring id)
{
    Btn *b = jbtn(env, id);
    if (b && !b->sys && b->base == B_USER) {
        free(b->id); free(b->caption); free(b->name); free(b->text); free(b->file);
        memmove(b, b + 1, (size_t)(btns + nbtn - b - 1) * sizeof *b);
        nbtn--;
    }
}

BTNS_FN(jboolean, exists)(JNIEnv *env, jclass c, jstring id) { return jbtn(env, id) != NULL; }

BTNS_FN(jobjectArray, getButtons)(JNIEnv *env, jclass c)
{
    const char **ids;
    jobjectArray r;
    int i;
    if (!nbtn) ensure_buttons();
    ids = malloc(nbtn * sizeof *ids);
    for (i = 0; i < nbtn; i++) ids[i] = btns[i].id;
    r = str_array(env, ids, nbtn);
    free(ids);
    return r;
}

static void upcase(char *s)
{
    for (; *s; s++) if (*s >= 'a' && *s <= 'z') *s -= 32;
}

/* The rate for a tax button from tax data: a country code or a rate such as "19" or "8.1".
 * Returns NULL when the data is neither. */
static const char *tax_rate(const char *id, const char *data)
{
    size_t i;
    char *end;
    for (i = 0; i < sizeof TAX_RATES / sizeof TAX_RATES[0]; i++)
        if (!strcmp(TAX_RATES[i].country, data)) return strchr(id, '2') ? TAX_RATES[i].reduced : TAX_RATES[i].rate;
    if (*data && strtod(data, &end) >= 0 && !*end) return data;
    return NULL;
}

BTNS_FN(jboolean, applyTaxDataForButtonNative)(JNIEnv *env, jclass c, jstring id, jstring jdata)
{
    Btn *b = jbtn(env, id);
    char *data = ctkb_utf8(env, jdata);
    const char *rate;
    upcase(data);
    rate = b && is_tax_id(b->id) ? tax_rate(b->id, data) : NULL;
    if (rate) { apply_tax(b, rate); b->custom = 0; }
    free(data);
    return rate != NULL;
}

static void tax_for_country(char *country, int keep_custom)
{
    int i;
    upcase(country);
    for (i = 0; i < nbtn; i++) {
        const char *rate;
        if (!is_tax_id(btns[i].id) || (keep_custom && btns[i].custom)) continue;
        rate = tax_rate(btns[i].id, country);
        if (rate && strlen(country) == 2) { apply_tax(&btns[i], rate); btns[i].custom = 0; }
    }
}

BTNS_FN(void, applyTaxDataForCountryNative)(JNIEnv *env, jclass c, jstring jcountry)
{
    char *country = ctkb_utf8(env, jcountry);
    if (!nbtn) ensure_buttons();
    tax_for_country(country, 0);
    free(country);
}

/* Puts back any missing system button and gives the tax buttons the user has not changed the
 * rates of the country. */
BTNS_FN(void, checkSystemUserButtonsNative)(JNIEnv *env, jclass c, jfloat fontScale, jstring lang, jstring jcountry)
{
    char *country = ctkb_utf8(env, jcountry);
    ensure_buttons();
    tax_for_country(country, 1);
    free(country);
}

/* ---- keyboard layouts ----------------------------------------------------------------------- */

typedef struct { char *btn; int size; } Cell;
typedef struct { char name[32]; int cols, rows; Cell *cells; } View;
#define MAX_VIEWS 8
typedef struct { char *id, *caption, *file; int nview; View views[MAX_VIEWS]; } Layout;

static Layout *lays;
static int nlay, caplay;

/* System layouts: rows of button ids separated by blanks; "-" is an empty cell, a suffix ":w",
 * ":h" or ":b" makes a key double width, double height or both (the cells it covers hold "-"). */
typedef struct { const char *id, *caption; int cols, rows; const char *const *keys; } LayoutDef;

static const char *const PHONE_4X5[] = {
    "AC BACK PERCENT DIV", "7 8 9 MUL", "4 5 6 MINUS", "1 2 3 PLUS", "0 DEC EQUALS ENTER"};
static const char *const PHONE_MEMORY_4X6[] = {
    "MC MR MMINUS MPLUS", "AC BACK PERCENT DIV", "7 8 9 MUL", "4 5 6 MINUS", "1 2 3 PLUS",
    "0 DEC EQUALS ENTER"};
static const char *const PHONE_FUNCTION_4X5[] = {
    "BR_OPEN BR_CLOSE PERCENT BACK", "POW2 POW3 POWN SQRT", "SIN COS TAN ATAN",
    "INV SIGN PI USER_INFO", "+TAX -TAX +TAX2 -TAX2"};
static const char *const PHONE_TEXTNAV_5X4[] = {
    "POS1 UP END COPY UNDO", "LEFT SELECT RIGHT CUT REDO", "LINE_START DOWN LINE_END PASTE BACK",
    "- DEL COPY_RESULT HIDE ENTER"};

static const LayoutDef PHONE_LAYOUTS[] = {
    {"_system_phone_4x5", "Standard", 4, 5, PHONE_4X5},
    {"_system_phone_memory_4x6", "Memory", 4, 6, PHONE_MEMORY_4X6},
    {"_system_phone_function_4x5", "Functions", 4, 5, PHONE_FUNCTION_4X5},
    {"_system_phone_textnav_5x4", "Text navigation", 5, 4, PHONE_TEXTNAV_5X4},
};

static Layout *find_layout(const char *id)
{
    int i;
    for (i = 0; i < nlay; i++)
        if (!strcmp(lays[i].id, id)) return &lays[i];
    return NULL;
}

static Layout *jlayout(JNIEnv *env, jstring jid)
{
    char *id = ctkb_utf8(env, jid);
    Layout *l = find_layout(id);
    free(id);
    return l;
}

static void free_view(View *v)
{
    int i;
    for (i = 0; i < v->cols * v->rows; i++) free(v->cells[i].btn);
    free(v->cells);
    v->cells = NULL;
}

static void free_layout_content(Layout *l)
{
    int i;
    for (i = 0; i < l->nview; i++) free_view(&l->views[i]);
    l->nview = 0;
    free(l->caption); free(l->file);
    l->caption = l->file = NULL;
}

static void init_view(View *v, const char *name, int cols, int rows)
{
    int i;
    snprintf(v->name, sizeof v->name, "%s", name);
    v->cols = cols < 0 ? 0 : cols;
    v->rows = rows < 0 ? 0 : rows;
    v->cells = calloc((size_t)(v->cols * v->rows) + 1, sizeof *v->cells);
    for (i = 0; i < v->cols * v->rows; i++) v->cells[i].btn = dup_str("");
}

static void copy_view(View *dst, const View *src, const char *name)
{
    int i;
    init_view(dst, name, src->cols, src->rows);
    for (i = 0; i < src->cols * src->rows; i++) {
        set_str(&dst->cells[i].btn, src->cells[i].btn);
        dst->cells[i].size = src->cells[i].size;
    }
}

/* A new layout, or the existing one with this id emptied. */
static Layout *put_layout(const char *id)
{
    Layout *l = find_layout(id);
    if (l) { free_layout_content(l); }
    else {
        if (nlay == caplay) { caplay = caplay ? caplay * 2 : 16; lays = realloc(lays, caplay * sizeof *lays); }
        l = &lays[nlay++];
        memset(l, 0, sizeof *l);
        l->id = dup_str(id);
    }
    l->caption = dup_str("");
    l->file = dup_str("");
    return l;
}

static void add_system_layouts(const LayoutDef *defs, int n)
{
    int i, r;
    for (i = 0; i < n; i++) {
        const LayoutDef *d = &defs[i];
        Layout *l;
        View *v;
        if (find_layout(d->id)) continue; /* a loaded (possibly changed) copy is kept */
        l = put_layout(d->id);
        set_str(&l->caption, d->caption);
        v = &l->views[l->nview++];
        init_view(v, "default", d->cols, d->rows);
        for (r = 0; r < d->rows; r++) {
            char row[256], *tok;
            int col = 0;
            snprintf(row, sizeof row, "%s", d->keys[r]);
            for (tok = strtok(row, " "); tok && col < d->cols; tok = strtok(NULL, " "), col++) {
                char *colon = strchr(tok, ':');
                Cell *cell = &v->cells[r * d->cols + col];
                if (colon && colon != tok) {
                    cell->size = colon[1] == 'w' ? S_WIDE : colon[1] == 'h' ? S_TALL : colon[1] == 'b' ? S_BIG : S_NORMAL;
                    *colon = 0;
                }
                set_str(&cell->btn, strcmp(tok, "-") ? tok : "");
            }
        }
    }
}

static View *find_view(Layout *l, const char *name)
{
    int i;
    for (i = 0; l && i < l->nview; i++)
        if (!strcmp(l->views[i].name, name)) return &l->views[i];
    return NULL;
}

static View *jview(JNIEnv *env, jstring jid, jstring jname)
{
    char *name = ctkb_utf8(env, jname);
    View *v = find_view(jlayout(env, jid), name);
    free(name);
    return v;
}

static Cell *view_cell(View *v, int col, int row)
{
    if (!v || col < 0 || row < 0 || col >= v->cols || row >= v->rows) return NULL;
    return &v->cells[row * v->cols + col];
}

/* A cell is hidden when a visible key to its left, above or above-left spans over it. */
static int cell_visible(View *v, int col, int row)
{
    Cell *c;
    if (!view_cell(v, col, row)) return 0;
    if ((c = view_cell(v, col - 1, row)) && (c->size == S_WIDE || c->size == S_BIG) && cell_visible(v, col - 1, row)) return 0;
    if ((c = view_cell(v, col, row - 1)) && (c->size == S_TALL || c->size == S_BIG) && cell_visible(v, col, row - 1)) return 0;
    if ((c = view_cell(v, col - 1, row - 1)) && c->size == S_BIG && cell_visible(v, col - 1, row - 1)) return 0;
    return 1;
}

#define KL_FN(ret, name) JNIEXPORT ret JNICALL Java_de_welvelia_calctape_jni_CalcTapeKeyboardLayout_##name
#define KLS_FN(ret, name) JNIEXPORT ret JNICALL Java_de_welvelia_calctape_jni_CalcTapeKeyboardLayouts_##name
#define KLI_FN(ret, name) JNIEXPORT ret JNICALL Java_de_welvelia_calctape_jni_CalcTapeKeyboardLayoutItem_##name
#define KV_FN(ret, name) JNIEXPORT ret JNICALL Java_de_welvelia_calctape_jni_CalcTapeKeyboardView_##name

KL_FN(jobjectArray, getAllViews)(JNIEnv *env, jclass c, jstring id)
{
    Layout *l = jlayout(env, id);
    const char *names[MAX_VIEWS];
    int i, n = l ? l->nview : 0;
    for (i = 0; i < n; i++) names[i] = l->views[i].name;
    return str_array(env, names, n);
}
KL_FN(jstring, getCaption)(JNIEnv *env, jclass c, jstring id)
{
    Layout *l = jlayout(env, id);
    return ctkb_jstr(env, l ? l->caption : "");
}
KL_FN(jstring, getFileName)(JNIEnv *env, jclass c, jstring id)
{
    Layout *l = jlayout(env, id);
    return ctkb_jstr(env, l ? l->file : "");
}
KL_FN(void, setCaption)(JNIEnv *env, jclass c, jstring id, jstring v)
{
    Layout *l = jlayout(env, id);
    if (l) { free(l->caption); l->caption = ctkb_utf8(env, v); }
}
KL_FN(void, setFileName)(JNIEnv *env, jclass c, jstring id, jstring v)
{
    Layout *l = jlayout(env, id);
    if (l) { free(l->file); l->file = ctkb_utf8(env, v); }
}

KL_FN(jboolean, isSystemLayout)(JNIEnv *env, jclass c, jstring id)
{
    Layout *l = jlayout(env, id);
    return l && !strncmp(l->id, "_system_", 8);
}
KL_FN(jboolean, viewExists)(JNIEnv *env, jclass c, jstring id, jstring name)
{
    return jview(env, id, name) != NULL;
}

/* Layout file:
 *   calctape-keyboard-layout 1
 *   id=<id>
 *   caption=<caption>
 *   view=<name> <columns> <rows>          (starts a view)
 *   key=<column> <row> <size> <button id>  (one per non-empty cell of that view) */
static const char LAYOUT_HEADER[] = "calctape-keyboard-layout 1";

KL_FN(jbyteArray, save)(JNIEnv *env, jclass c, jstring id)
{
    Layout *l = jlayout(env, id);
    Buf buf = {0};
    char tmp[96];
    int i, k;
    buf_str(&buf, LAYOUT_HEADER);
    buf_str(&buf, "\n");
    if (l) {
        buf_kv(&buf, "id", l->id);
        buf_kv(&buf, "caption", l->caption);
        for (i = 0; i < l->nview; i++) {
            View *v = &l->views[i];
            snprintf(tmp, sizeof tmp, "%s %d %d", v->name, v->cols, v->rows);
            buf_kv(&buf, "view", tmp);
            for (k = 0; k < v->cols * v->rows; k++) {
                Cell *cell = &v->cells[k];
                if (!*cell->btn && !cell->size) continue;
                snprintf(tmp, sizeof tmp, "key=%d %d %d ", k % v->cols, k / v->cols, cell->size);
                buf_str(&buf, tmp);
                buf_val(&buf, cell->btn);
            }
        }
    }
    return buf_bytes(env, &buf);
}

/* Adds the layout of the file, replacing one with the same id (so a saved change of a system
 * layout wins over the built-in one). Returns its id. */
KL_FN(jstring, load)(JNIEnv *env, jclass c, jbyteArray bytes, jstring preferredId)
{
    char *text = bytes_str(env, bytes), *cur = text, *line, *id = NULL, *caption = NULL;
    char *pref, *fallback;
    Layout *l;
    View *v = NULL;
    jstring r;
    line = next_line(&cur);
    if (!line || strcmp(line, LAYOUT_HEADER)) {
        free(text);
        throw_io(env, "not a keyboard layout file");
        return NULL;
    }
    /* first pass: id and caption */
    {
        char *scan = cur, *ln;
        size_t len = strlen(cur);
        char *copy = malloc(len + 1);
        memcpy(copy, cur, len + 1);
        scan = copy;
        while ((ln = next_line(&scan))) {
            if (!strncmp(ln, "id=", 3) && !id) { unescape(ln + 3); id = dup_str(ln + 3); }
            else if (!strncmp(ln, "caption=", 8)) { unescape(ln + 8); set_str(&caption, ln + 8); }
        }
        free(copy);
    }
    pref = ctkb_utf8(env, preferredId);
    fallback = id_from_path(pref);
    l = put_layout(id && *id ? id : *fallback ? fallback : "layout");
    set_str(&l->caption, caption);
    set_str(&l->file, strrchr(pref, '/') ? strrchr(pref, '/') + 1 : pref);
    while ((line = next_line(&cur))) {
        if (!strncmp(line, "view=", 5) && l->nview < MAX_VIEWS) {
            char name[32];
            int cols = 0, rows = 0;
            unescape(line + 5);
            if (sscanf(line + 5, "%31s %d %d", name, &cols, &rows) == 3 && cols <= 64 && rows <= 64) {
                v = &l->views[l->nview++];
                init_view(v, name, cols, rows);
            }
        } else if (!strncmp(line, "key=", 4) && v) {
            int col, row, size, off = 0;
            if (sscanf(line + 4, "%d %d %d %n", &col, &row, &size, &off) >= 3 && off > 0) {
                Cell *cell = view_cell(v, col, row);
                if (cell) {
                    unescape(line + 4 + off);
                    set_str(&cell->btn, line + 4 + off);
                    cell->size = size >= S_NORMAL && size <= S_BIG ? size : S_NORMAL;
                }
            }
        }
    }
    r = ctkb_jstr(env, l->id);
    free(caption); free(id); free(pref); free(fallback); free(text);
    return r;
}

KLS_FN(void, addSystemPhoneLayoutsNative)(JNIEnv *env, jclass c)
{
    add_system_layouts(PHONE_LAYOUTS, (int)(sizeof PHONE_LAYOUTS / sizeof PHONE_LAYOUTS[0]));
}

/* Copies a layout under newId (or a free variant of it). landscape: the copy has one "default"
 * view made from the source's landscape view, or its default view when it has none. */
static jstring duplicate_layout(JNIEnv *env, jstring jid, jstring jnewId, int landscape)
{
    char *srcId = ctkb_utf8(env, jid), *newId = ctkb_utf8(env, jnewId), buf[32];
    Layout *src = find_layout(srcId), *dst;
    int i, n = 1, idx;
    jstring r;
    if (!src) { free(srcId); free(newId); return NULL; }
    while (!*newId || find_layout(newId)) {
        snprintf(buf, sizeof buf, "layout%d", n++);
        set_str(&newId, buf);
    }
    idx = (int)(src - lays);
    dst = put_layout(newId); /* may move the array */
    src = &lays[idx];
    set_str(&dst->caption, src->caption);
    if (landscape) {
        View *v = find_view(src, "landscape");
        if (!v) v = find_view(src, "default");
        if (!v && src->nview) v = &src->views[0];
        if (v) copy_view(&dst->views[dst->nview++], v, "default");
    } else {
        for (i = 0; i < src->nview; i++) copy_view(&dst->views[dst->nview++], &src->views[i], src->views[i].name);
    }
    r = ctkb_jstr(env, dst->id);
    free(srcId); free(newId);
    return r;
}
KLS_FN(jstring, duplicate)(JNIEnv *env, jclass c, jstring id, jstring newId) { return duplicate_layout(env, id, newId, 0); }
KLS_FN(jstring, duplicateLandscape)(JNIEnv *env, jclass c, jstring id, jstring newId) { return duplicate_layout(env, id, newId, 1); }

KLS_FN(jobjectArray, getLayouts)(JNIEnv *env, jclass c)
{
    const char **ids = malloc((size_t)(nlay + 1) * sizeof *ids);
    jobjectArray r;
    int i;
    for (i = 0; i < nlay; i++) ids[i] = lays[i].id;
    r = str_array(env, ids, nlay);
    free(ids);
    return r;
}

KLS_FN(void, remove)(JNIEnv *env, jclass c, jstring id)
{
    Layout *l = jlayout(env, id);
    if (l) {
        free_layout_content(l);
        free(l->id);
        memmove(l, l + 1, (size_t)(lays + nlay - l - 1) * sizeof *l);
        nlay--;
    }
}

KLS_FN(void, removeAllNative)(JNIEnv *env, jclass c)
{
    while (nlay) {
        free_layout_content(&lays[nlay - 1]);
        free(lays[--nlay].id);
    }
}

KV_FN(jint, getColumnCount)(JNIEnv *env, jclass c, jstring id, jstring name)
{
    View *v = jview(env, id, name);
    return v ? v->cols : 0;
}
KV_FN(jint, getRowCount)(JNIEnv *env, jclass c, jstring id, jstring name)
{
    View *v = jview(env, id, name);
    return v ? v->rows : 0;
}

KLI_FN(jstring, getButtonId)(JNIEnv *env, jclass c, jstring id, jstring name, jint col, jint row)
{
    Cell *cell = view_cell(jview(env, id, name), col, row);
    return ctkb_jstr(env, cell ? cell->btn : "");
}
KLI_FN(jint, getSize)(JNIEnv *env, jclass c, jstring id, jstring name, jint col, jint row)
{
    Cell *cell = view_cell(jview(env, id, name), col, row);
    return cell ? cell->size : S_NORMAL;
}
KLI_FN(jboolean, isVisible)(JNIEnv *env, jclass c, jstring id, jstring name, jint col, jint row)
{
    return cell_visible(jview(env, id, name), col, row);
}
KLI_FN(void, setButtonId)(JNIEnv *env, jclass c, jstring id, jstring name, jint col, jint row, jstring btn)
{
    Cell *cell = view_cell(jview(env, id, name), col, row);
    if (cell) { free(cell->btn); cell->btn = ctkb_utf8(env, btn); }
}
KLI_FN(void, setSize)(JNIEnv *env, jclass c, jstring id, jstring name, jint col, jint row, jint size)
{
    Cell *cell = view_cell(jview(env, id, name), col, row);
    if (cell && size >= S_NORMAL && size <= S_BIG) cell->size = size;
}
