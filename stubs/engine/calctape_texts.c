/*
 * Stand-in replacement for the native CalcTapeLibJni engine: the static texts of
 * de.welvelia.calctape.jni.CalcTapeLib (error texts, scratchpad, snippets, tutorial, section
 * titles, library names, versions, notices), written from the app's Java callers. Every text is
 * given in English and German; other language codes get English.
 */
#include <jni.h>
#include <string.h>

#define FN(name) JNICALL Java_de_welvelia_calctape_jni_CalcTapeLib_##name

/* 0 = English, 1 = German, from a language code such as "de" or "de-AT" */
static int lang(JNIEnv *env, jstring code)
{
	if (!code) return 0;
	const char *s = (*env)->GetStringUTFChars(env, code, NULL);
	int r = s && (s[0] == 'd' || s[0] == 'D') && (s[1] == 'e' || s[1] == 'E') && !((s[2] >= 'a' && s[2] <= 'z') || (s[2] >= 'A' && s[2] <= 'Z'));
	if (s) (*env)->ReleaseStringUTFChars(env, code, s);
	return r;
}
static jstring str(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static const char *const ERRORS[][2] = {
	{ "", "" },
	{ "Syntax error", "Syntaxfehler" },
	{ "Invalid variable name", "Ungültiger Variablenname" },
	{ "Invalid calculation", "Ungültige Berechnung" },
	{ "Unknown function", "Unbekannte Funktion" },
	{ "Variable is not defined", "Variable ist nicht definiert" },
	{ "Variable has no value", "Variable hat keinen Wert" },
	{ "Variable is already defined", "Variable ist bereits definiert" },
	{ "Error in the variable definition", "Fehler in der Variablendefinition" },
	{ "Percent without a value to refer to", "Prozent ohne Bezugswert" },
	{ "Percent is not allowed here", "Prozent ist hier nicht erlaubt" },
	{ "Two operators in a row", "Zwei Operatoren hintereinander" },
	{ "A calculation cannot start with this operator", "Eine Rechnung kann nicht mit diesem Operator beginnen" },
	{ "Division by zero", "Division durch null" },
	{ "A value can only be assigned to a variable in a sum line", "Zuweisungen an Variablen nur in Summenzeilen" },
	{ "An intermediate result is required after a percent calculation", "Nach einer Prozentrechnung ist ein Zwischenergebnis nötig" },
	{ "Variable limit reached", "Variablenlimit erreicht" },
	{ "Number too large", "Zahl zu groß" },
	{ "Circular reference", "Zirkelbezug" },
	{ "Closing bracket without opening bracket", "Schließende Klammer ohne öffnende Klammer" },
	{ "Bracket is not closed", "Klammer ist nicht geschlossen" },
};

JNIEXPORT jstring FN(nativeGetErrorText)(JNIEnv *env, jclass cls, jint id, jstring code)
{
	(void)cls;
	if (id < 0 || id >= (jint)(sizeof ERRORS / sizeof ERRORS[0])) return str(env, "");
	return str(env, ERRORS[id][lang(env, code)]);
}

/* snippets: a title per language and a tape text (tape syntax is the same in every language) */
static const char *const SNIPPETS[][3] = {
	{ "Shopping", "Einkauf", "Shopping\n12 apples\n+8 bread\n+5 milk\n=\n" },
	{ "Discount", "Rabatt", "80 price\n-15% discount\n=\n" },
	{ "Split the rent", "Miete teilen", "rent = 1200\nrent\n/3 persons\n=\n" },
	{ "Net, VAT and tip", "Netto, MwSt. und Trinkgeld", "net = 100\nrate = 19\ntip = 5\nnet\n+rate%\n+tip\n=\n" },
};
#define NSNIP (int)(sizeof SNIPPETS / sizeof SNIPPETS[0])

JNIEXPORT jint FN(nativeGetSnippetCount)(JNIEnv *env, jclass cls) { (void)env; (void)cls; return NSNIP; }
JNIEXPORT jstring FN(nativeGetSnippetTitle)(JNIEnv *env, jclass cls, jstring code, jint i)
{
	(void)cls;
	return i >= 0 && i < NSNIP ? str(env, SNIPPETS[i][lang(env, code)]) : NULL;
}
JNIEXPORT jstring FN(getSnippetText)(JNIEnv *env, jclass cls, jlong h, jstring code, jint i, jint lineLength)
{
	(void)cls; (void)h; (void)code; (void)lineLength;
	return i >= 0 && i < NSNIP ? str(env, SNIPPETS[i][2]) : NULL;
}

static const char *const TUTORIAL[2][2] = {
	{ "Getting started",
		"# Getting started\nEvery line is one entry of the tape.\n100\n+50 a comment after the value\n-10%\n"
		"x 2\n=\nThe line under the divider shows the sum.\nrate = 19\n200\n+rate%\n=\n" },
	{ "Erste Schritte",
		"# Erste Schritte\nJede Zeile ist ein Eintrag des Rechenstreifens.\n100\n+50 ein Kommentar hinter dem Wert\n-10%\n"
		"x 2\n=\nDie Zeile unter dem Strich zeigt die Summe.\nsatz = 19\n200\n+satz%\n=\n" },
};
JNIEXPORT jint FN(nativeGetTutorialCount)(JNIEnv *env, jclass cls) { (void)env; (void)cls; return 1; }
JNIEXPORT jstring FN(nativeGetTutorialTitle)(JNIEnv *env, jclass cls, jstring code, jint i)
{
	(void)cls;
	return i == 0 ? str(env, TUTORIAL[lang(env, code)][0]) : NULL;
}
JNIEXPORT jstring FN(getTutorialText)(JNIEnv *env, jclass cls, jlong h, jstring code, jint i, jint lineLength)
{
	(void)cls; (void)h; (void)lineLength;
	return i == 0 ? str(env, TUTORIAL[lang(env, code)][1]) : NULL;
}

#define TEXT2(name, en, de) JNIEXPORT jstring FN(name)(JNIEnv *env, jclass cls, jstring code) \
	{ (void)cls; return str(env, lang(env, code) ? de : en); }
TEXT2(nativeGetScratchpadTitle, "Scratchpad", "Notizblock")
TEXT2(nativeGetVariablesSectionTitle, "Variables", "Variablen")
TEXT2(nativeGetTemplatesSectionTitle, "Templates", "Vorlagen")
TEXT2(nativeGetCoreLibName, "CalcTapeLib (stand-in)", "CalcTapeLib (Ersatz)")
TEXT2(nativeGetResLibName, "CalcTapeRes (stand-in)", "CalcTapeRes (Ersatz)")
TEXT2(nativeGetCustomButtonName, "Custom button", "Eigene Taste")
TEXT2(nativeGetNotices,
	"This build uses a stand-in replacement of the CalcTapeLibJni calculation engine, written from the app's own code. It uses only the C library.",
	"Diese Version nutzt einen Ersatz der Rechen-Engine CalcTapeLibJni, geschrieben nach dem Code der App. Er nutzt nur die C-Bibliothek.")

JNIEXPORT jstring FN(nativeGetLibVersion)(JNIEnv *env, jclass cls) { (void)cls; return str(env, "1.0-standin"); }
JNIEXPORT jstring FN(nativeGetResLibVersion)(JNIEnv *env, jclass cls) { (void)cls; return str(env, "1.0-standin"); }
