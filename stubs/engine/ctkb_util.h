/*
 * Stand-in replacement for the native CalcTapeLibJni engine (keyboard, theme and file-name part),
 * written from the Java callers. Shared string helpers, defined in calctape_keyboard.c.
 */
#ifndef CTKB_UTIL_H
#define CTKB_UTIL_H

#include <jni.h>

/* Java string -> malloc'd UTF-8 (null -> ""). */
char *ctkb_utf8(JNIEnv *env, jstring s);
/* UTF-8 (may be NULL) -> Java string. */
jstring ctkb_jstr(JNIEnv *env, const char *utf8);
/* Zero-terminated UTF-16 copy of a Java string (null -> ""), malloc'd into *out; returns its length. */
int ctkb_chars(JNIEnv *env, jstring s, jchar **out);
/* Writes code point cp as UTF-8 (1 to 4 bytes) at out; returns the byte count. */
int ctkb_put_utf8(char *out, unsigned cp);
/* UTF-16 (surrogate pairs joined) -> UTF-8 at out (room for 3 bytes a unit); returns the byte count. */
int ctkb_utf16_to_utf8(const jchar *u, int n, char *out);
/* Decodes one UTF-8 sequence at *p, advances *p; invalid bytes give U+FFFD. */
unsigned ctkb_next_cp(const char **p);

#endif
