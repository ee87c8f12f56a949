/*
 * Stand-in replacement for the native CalcTapeLibJni engine, written from the Java callers:
 * document file names of jni/CalcTapeFileName (names without the ".calc" extension).
 *
 * A name is valid when it is not empty, has at most MAX_LENGTH UTF-16 chars and MAX_BYTES UTF-8
 * bytes (the extension still fits a 255-byte file name), holds no control character and none of
 * \ / : * ? " < > |, and neither starts nor ends with a dot or a space.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ctkb_util.h"

#define MAX_LENGTH 120
#define MAX_BYTES 250

/* check() codes, also the errorCode of nativeGetErrorText. */
enum { FN_OK, FN_EMPTY, FN_TOO_LONG, FN_TOO_MANY_BYTES, FN_INVALID_CHAR, FN_BAD_EDGE };

static const char FORBIDDEN[] = "\\/:*?\"<>|";

static int valid_char(jchar ch)
{
    return ch >= 0x20 && ch != 0x7F && !(ch < 0x80 && strchr(FORBIDDEN, (char)ch));
}
static int utf8_len(const jchar *s, jsize n)
{
    int bytes = 0;
    jsize i;
    for (i = 0; i < n; i++) {
        if (s[i] < 0x80) bytes += 1;
        else if (s[i] < 0x800) bytes += 2;
        else if (s[i] >= 0xD800 && s[i] < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000) { bytes += 4; i++; }
        else bytes += 3;
    }
    return bytes;
}
static int edge_char(jchar ch) { return ch == '.' || ch == ' '; }

static int check_chars(const jchar *s, jsize n)
{
    jsize i;
    if (n == 0) return FN_EMPTY;
    for (i = 0; i < n; i++)
        if (!valid_char(s[i])) return FN_INVALID_CHAR;
    if (edge_char(s[0]) || edge_char(s[n - 1])) return FN_BAD_EDGE;
    if (n > MAX_LENGTH) return FN_TOO_LONG;
    if (utf8_len(s, n) > MAX_BYTES) return FN_TOO_MANY_BYTES;
    return FN_OK;
}

/* Drops dots and spaces at both ends, then cuts to the limits (never inside a surrogate pair). */
static jsize trim_and_cut(jchar *s, jsize n)
{
    jsize start = 0;
    while (start < n && edge_char(s[start])) start++;
    memmove(s, s + start, sizeof(jchar) * (size_t)(n - start));
    n -= start;
    for (;;) {
        while (n > 0 && edge_char(s[n - 1])) n--;
        if (n <= MAX_LENGTH && utf8_len(s, n) <= MAX_BYTES) return n;
        n--;
        if (n > 0 && s[n - 1] >= 0xD800 && s[n - 1] < 0xDC00) n--;
    }
}

#define FN_FN(ret, name) JNIEXPORT ret JNICALL Java_de_welvelia_calctape_jni_CalcTapeFileName_##name

FN_FN(jint, check)(JNIEnv *env, jclass c, jstring s)
{
    jchar *buf;
    jsize n = ctkb_chars(env, s, &buf);
    int code = check_chars(buf, n);
    free(buf);
    return code;
}
FN_FN(jboolean, isValid)(JNIEnv *env, jclass c, jstring s)
{
    return Java_de_welvelia_calctape_jni_CalcTapeFileName_check(env, c, s) == FN_OK;
}
FN_FN(jboolean, isValidChar)(JNIEnv *env, jclass c, jchar ch) { return valid_char(ch); }
FN_FN(jint, getMaxLength)(JNIEnv *env, jclass c) { return MAX_LENGTH; }

/* Invalid chars become replaceMe (its own invalid chars left out) or vanish when it is empty;
 * the ends are trimmed and the name cut to the limits. A name left empty becomes replaceMe. */
FN_FN(jstring, sanitize)(JNIEnv *env, jclass c, jstring s, jstring replaceMe)
{
    jsize n, nr, i, o = 0, k;
    jchar *in, *rep, *out;
    jstring r;
    n = ctkb_chars(env, s, &in);
    nr = ctkb_chars(env, replaceMe, &rep);
    for (i = k = 0; i < nr; i++) if (valid_char(rep[i])) rep[k++] = rep[i];
    nr = k;
    out = malloc(sizeof(jchar) * ((size_t)n * (nr + 1) + nr + 1));
    for (i = 0; i < n; i++) {
        if (valid_char(in[i])) out[o++] = in[i];
        else { memcpy(out + o, rep, sizeof(jchar) * (size_t)nr); o += nr; }
    }
    o = trim_and_cut(out, o);
    if (o == 0) {
        memcpy(out, rep, sizeof(jchar) * (size_t)nr);
        o = trim_and_cut(out, nr);
    }
    r = (*env)->NewString(env, out, o);
    free(in); free(rep); free(out);
    return r;
}

/* "stub (index)", the index put before the first '.' that is not the first char ("a.b" gives
 * "a (2).b"); the part before it is shortened when the whole would exceed the limits. */
FN_FN(jstring, withIndex)(JNIEnv *env, jclass c, jstring stub, jint index)
{
    jsize n, head, tail, i, o;
    jchar *in, *out;
    char num[24];
    jstring r;
    n = ctkb_chars(env, stub, &in);
    int len = snprintf(num, sizeof num, " (%d)", (int)index);
    for (head = 1; head < n && in[head] != '.'; head++) {}
    if (head > n) head = n;
    tail = n - head;
    out = malloc(sizeof(jchar) * ((size_t)n + len + 1));
    for (;;) {
        o = 0;
        for (i = 0; i < head; i++) out[o++] = in[i];
        for (i = 0; i < len; i++) out[o++] = (jchar)num[i];
        for (i = 0; i < tail; i++) out[o++] = in[n - tail + i];
        if (head == 0 || (o <= MAX_LENGTH && utf8_len(out, o) <= MAX_BYTES)) break;
        head--;
        if (head > 0 && in[head - 1] >= 0xD800 && in[head - 1] < 0xDC00) head--;
    }
    r = (*env)->NewString(env, out, o);
    free(in); free(out);
    return r;
}

/* Message for a check() code; testString (the tested name) lets it name the bad character. */
FN_FN(jstring, nativeGetErrorText)(JNIEnv *env, jclass c, jint code, jstring testString)
{
    char msg[256];
    switch (code) {
    case FN_EMPTY: return ctkb_jstr(env, "The name is empty.");
    case FN_TOO_LONG:
        snprintf(msg, sizeof msg, "The name is longer than %d characters.", MAX_LENGTH);
        return ctkb_jstr(env, msg);
    case FN_TOO_MANY_BYTES:
        snprintf(msg, sizeof msg, "The name is too long (more than %d bytes).", MAX_BYTES);
        return ctkb_jstr(env, msg);
    case FN_INVALID_CHAR: {
        jchar *s;
        jsize i, n = ctkb_chars(env, testString, &s);
        for (i = 0; i < n && valid_char(s[i]); i++) {}
        if (i < n && s[i] >= 0x20 && s[i] != 0x7F)
            snprintf(msg, sizeof msg, "The name must not contain the character %c.", (char)s[i]);
        else
            snprintf(msg, sizeof msg, "The name must not contain control characters or any of %s", FORBIDDEN);
        free(s);
        return ctkb_jstr(env, msg);
    }
    case FN_BAD_EDGE: return ctkb_jstr(env, "The name must not start or end with a dot or a space.");
    default: return ctkb_jstr(env, "");
    }
}
