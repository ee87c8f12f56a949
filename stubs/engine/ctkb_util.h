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
/* Decodes one UTF-8 sequence at *p, advances *p; invalid bytes give U+FFFD. */
unsigned ctkb_next_cp(const char **p);

#endif
