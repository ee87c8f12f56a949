/*
 * Stand-in replacement for the native CalcTapeLibJni engine, written from the Java callers:
 * the theme catalog and colour helpers of jni/CalcTapeThemes.
 *
 * Colours cross the boundary as 0xRRGGBB (Java masks off and adds the alpha). Each theme has a
 * small base palette per light/dark mode; the 34 colour slots are derived from it, with
 * COLOR_NONE (-1) for "no colour" and COLOR_AUTO (-2) for colours derived at resolve time.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "ctkb_util.h"

#define NONE (-1)
#define AUTO (-2)
#define SLOTS 34

/* CalcTapeThemes.ERA_* and ORIGIN_* */
enum { ERA_CURRENT = 1, ERA_CLASSIC = 2, ERA_LEGACY = 4 };
enum { OR_SHARED = 1, OR_WINDOWS = 2, OR_ANDROID = 4, OR_IOS = 8, OR_MAC = 16, OR_WEB = 32 };

typedef struct {
    int paper, ink, accent, positive, negative, subtotal, sum, comment, variable;
    int key, op, mem, ac, panel, bold;
} Palette;

typedef struct {
    const char *id, *name;
    int era, origin, high_contrast;
    Palette light, dark;
} Theme;

static const Theme THEMES[] = {
    {"standard", "Standard", ERA_CURRENT, OR_SHARED, 0,
     {0xFFFFFF, 0x202124, 0x1A73E8, 0x202124, 0xC5221F, 0x5F6368, 0x1A73E8, 0x188038, 0x9334E6,
      0xF1F3F4, 0xD2E3FC, 0xCEEAD6, 0xFAD2CF, 0xDADCE0, 0},
     {0x121212, 0xE8EAED, 0x8AB4F8, 0xE8EAED, 0xF28B82, 0x9AA0A6, 0x8AB4F8, 0x81C995, 0xC58AF9,
      0x2D2E30, 0x1F3A5F, 0x1E3A2A, 0x4A2624, 0x1E1F20, 0}},
    {"paper", "Paper", ERA_CURRENT, OR_SHARED, 0,
     {0xFBF7EE, 0x3B3226, 0xA0522D, 0x3B3226, 0xB3261E, 0x7A6A55, 0xA0522D, 0x5B7B3A, 0x7B4B94,
      0xF2EADA, 0xE9D8BE, 0xE3E6CF, 0xF0D2C4, 0xD8CCB5, 0},
     {0x2A251E, 0xEDE3D1, 0xE0A070, 0xEDE3D1, 0xF08070, 0xB5A68E, 0xE0A070, 0xA8C686, 0xC9A0DC,
      0x3A332A, 0x4A3A28, 0x3A4030, 0x4E3028, 0x211D17, 0}},
    {"ocean", "Ocean", ERA_CURRENT, OR_ANDROID, 0,
     {0xF4FAFD, 0x0B2A3C, 0x00838F, 0x0B2A3C, 0xC62828, 0x4F6B7A, 0x00838F, 0x2E7D32, 0x6A1B9A,
      0xE1F0F6, 0xB2EBF2, 0xC8E6C9, 0xFFCDD2, 0xC3DCE6, 0},
     {0x0A1A24, 0xD8ECF4, 0x4DD0E1, 0xD8ECF4, 0xEF9A9A, 0x90A9B6, 0x4DD0E1, 0xA5D6A7, 0xCE93D8,
      0x13303F, 0x0E4A55, 0x1B3D2A, 0x4A1F24, 0x07131A, 0}},
    {"graphite", "Graphite", ERA_CLASSIC, OR_MAC, 0,
     {0xF5F5F7, 0x1D1D1F, 0xFF9500, 0x1D1D1F, 0xD70015, 0x6E6E73, 0x1D1D1F, 0x248A3D, 0x8944AB,
      0xE5E5EA, 0xFFB340, 0xD1D1D6, 0xA5A5AA, 0xC7C7CC, 1},
     {0x1C1C1E, 0xF2F2F7, 0xFF9F0A, 0xF2F2F7, 0xFF453A, 0x98989D, 0xF2F2F7, 0x30D158, 0xBF5AF2,
      0x333336, 0xFF9F0A, 0x505055, 0x636366, 0x000000, 1}},
    {"office", "Office", ERA_CLASSIC, OR_WINDOWS, 0,
     {0xFFFFFF, 0x000000, 0x0078D4, 0x000000, 0xC50F1F, 0x605E5C, 0x0078D4, 0x107C10, 0x8764B8,
      0xF3F2F1, 0xDEECF9, 0xDFF6DD, 0xFDE7E9, 0xE1DFDD, 0},
     {0x1F1F1F, 0xFFFFFF, 0x4CC2FF, 0xFFFFFF, 0xFF99A4, 0xC8C6C4, 0x4CC2FF, 0x6CCB5F, 0xB4A0FF,
      0x2D2D2D, 0x003A63, 0x0E3A0E, 0x442726, 0x171717, 0}},
    {"terminal", "Terminal", ERA_LEGACY, OR_WEB, 0,
     {0xF0FFF0, 0x003B00, 0x008F11, 0x003B00, 0xB00020, 0x3D6B3D, 0x008F11, 0x5A7D5A, 0x00695C,
      0xDDF5DD, 0xBFE8BF, 0xCDEBCD, 0xF2C4C4, 0xC4DCC4, 1},
     {0x0D0208, 0x00FF41, 0x00FF41, 0x00FF41, 0xFF3B3B, 0x008F11, 0x00FF41, 0x7FBF7F, 0x39FFD5,
      0x06230B, 0x0B3D14, 0x102A10, 0x3D0B0B, 0x000000, 1}},
    {"contrast", "High contrast", ERA_CURRENT, OR_SHARED, 1,
     {0xFFFFFF, 0x000000, 0x0000C0, 0x000000, 0xA00000, 0x000000, 0x0000C0, 0x005000, 0x600080,
      0xFFFFFF, 0x000000, 0x003070, 0xA00000, 0x000000, 1},
     {0x000000, 0xFFFFFF, 0xFFFF00, 0xFFFFFF, 0xFF8080, 0xFFFFFF, 0xFFFF00, 0x80FF80, 0xFF80FF,
      0x000000, 0xFFFFFF, 0x00E0FF, 0xFF8080, 0xFFFFFF, 1}},
};
#define N_THEMES ((int)(sizeof THEMES / sizeof THEMES[0]))

/* ---- colour maths --------------------------------------------------------------------------- */

static double channel_linear(int c)
{
    double v = c / 255.0;
    return v <= 0.03928 ? v / 12.92 : pow((v + 0.055) / 1.055, 2.4);
}
static double luminance(int rgb)
{
    return 0.2126 * channel_linear(rgb >> 16 & 255) + 0.7152 * channel_linear(rgb >> 8 & 255)
        + 0.0722 * channel_linear(rgb & 255);
}
static double contrast(int a, int b)
{
    double la = luminance(a), lb = luminance(b);
    return la > lb ? (la + 0.05) / (lb + 0.05) : (lb + 0.05) / (la + 0.05);
}
static int blend(int a, int b, double t)
{
    int out = 0, shift;
    if (t < 0) t = 0;
    if (t > 1) t = 1;
    for (shift = 16; shift >= 0; shift -= 8) {
        double ca = a >> shift & 255, cb = b >> shift & 255;
        out |= (int)lround(ca + (cb - ca) * t) << shift;
    }
    return out;
}
static int best_ink(int fill)
{
    return contrast(0x000000, fill) >= contrast(0xFFFFFF, fill) ? 0x000000 : 0xFFFFFF;
}
/* fg moved the least towards black or white so that it reaches the ratio against bg. */
static int ensure_contrast(int fg, int bg, double ratio)
{
    int target = best_ink(bg), i;
    double lo = 0, hi = 1;
    if (contrast(fg, bg) >= ratio) return fg;
    if (contrast(target, bg) < ratio) return target;
    for (i = 0; i < 24; i++) {
        double mid = (lo + hi) / 2;
        if (contrast(blend(fg, target, mid), bg) >= ratio) hi = mid; else lo = mid;
    }
    return blend(fg, target, hi);
}

/* ---- catalog ------------------------------------------------------------------------------- */

static const Palette *palette(int index, int dark)
{
    if (index < 0 || index >= N_THEMES) return NULL;
    return dark ? &THEMES[index].dark : &THEMES[index].light;
}

/* Slot layout of CalcTapeThemes.IDX_*: text/fill pairs, accent, button pairs, panel, bold flag,
 * paper, surface, card. */
static void raw_colors(const Palette *p, int *c)
{
    int i;
    const int editor[7] = {p->ink, p->positive, p->negative, p->subtotal, p->sum, p->comment, p->variable};
    const int keys[7] = {p->ac, p->ac, p->mem, p->op, p->key, AUTO, AUTO};
    for (i = 0; i < 7; i++) {
        c[2 * i] = editor[i];
        c[2 * i + 1] = NONE;
        c[15 + 2 * i] = AUTO;
        c[16 + 2 * i] = keys[i];
    }
    c[9] = AUTO;  /* sum line fill */
    c[13] = AUTO; /* variable fill */
    c[14] = p->accent;
    c[29] = p->panel;
    c[30] = p->bold;
    c[31] = p->paper;
    c[32] = AUTO;
    c[33] = AUTO;
}

static void resolved_colors(const Palette *p, int *c)
{
    int i;
    raw_colors(p, c);
    c[9] = blend(p->paper, p->sum, 0.10);
    c[13] = blend(p->paper, p->variable, 0.12);
    c[26] = blend(p->key, p->accent, 0.20);
    c[28] = blend(p->key, p->variable, 0.20);
    c[32] = blend(p->paper, p->ink, 0.04);
    c[33] = blend(p->paper, p->ink, 0.08);
    for (i = 15; i < 29; i += 2) { /* key text: theme ink or paper, else black/white */
        int fill = c[i + 1], ink = contrast(p->ink, fill) >= contrast(p->paper, fill) ? p->ink : p->paper;
        c[i] = contrast(ink, fill) >= 4.5 ? ink : best_ink(fill);
    }
}

static int theme_index(JNIEnv *env, jstring jid)
{
    char *id = ctkb_utf8(env, jid);
    int i;
    for (i = 0; i < N_THEMES && strcmp(THEMES[i].id, id); i++) {}
    free(id);
    return i < N_THEMES ? i : -1;
}

static jintArray int_array(JNIEnv *env, const int *v, int n)
{
    jintArray arr = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, arr, 0, n, (const jint *)v);
    return arr;
}

static void svg_rect(char *out, size_t cap, double x, double y, double w, double h, double rx, int fill)
{
    size_t n = strlen(out);
    snprintf(out + n, cap - n, "<rect x=\"%g\" y=\"%g\" width=\"%g\" height=\"%g\" rx=\"%g\" fill=\"#%06X\"/>",
             x, y, w, h, rx, fill & 0xFFFFFF);
}

#define TH_FN(ret, name) JNIEXPORT ret JNICALL Java_de_welvelia_calctape_jni_CalcTapeThemes_##name

TH_FN(jint, nativeBestInk)(JNIEnv *env, jclass c, jint fill) { return best_ink(fill); }
TH_FN(jint, nativeBlend)(JNIEnv *env, jclass c, jint a, jint b, jdouble t) { return blend(a, b, t); }
TH_FN(jdouble, nativeContrastRatio)(JNIEnv *env, jclass c, jint a, jint b) { return contrast(a, b); }
TH_FN(jint, nativeEnsureContrast)(JNIEnv *env, jclass c, jint fg, jint bg, jdouble ratio)
{
    return ensure_contrast(fg, bg, ratio);
}

/* {alpha, toneA, toneB, rule} for bracket bands. Editor passes (background, text colour,
 * background, level colours, extra colours, highlight): the bands are the background tinted
 * with the highlight (or the second level colour) and the third level colour; the rule is the
 * text colour halfway to the background, kept at 3:1 against it. */
TH_FN(jdoubleArray, nativeBracketTones)(JNIEnv *env, jclass c, jint paper, jint ink, jint base,
                                       jintArray jpalette, jintArray jpaletteDark, jintArray jextras)
{
    jsize np = jpalette ? (*env)->GetArrayLength(env, jpalette) : 0;
    jsize nd = jpaletteDark ? (*env)->GetArrayLength(env, jpaletteDark) : 0;
    jsize ne = jextras ? (*env)->GetArrayLength(env, jextras) : 0;
    jint *colors = malloc(sizeof(jint) * (size_t)(np + nd + ne + 1));
    double alpha = luminance(paper) < 0.18 ? 0.16 : 0.10, out[4];
    int tintA, tintB, n = np + nd;
    jdoubleArray r;
    if (np) (*env)->GetIntArrayRegion(env, jpalette, 0, np, colors);
    if (nd) (*env)->GetIntArrayRegion(env, jpaletteDark, 0, nd, colors + np);
    if (ne) (*env)->GetIntArrayRegion(env, jextras, 0, ne, colors + n);
    tintA = ne ? colors[n] : n > 1 ? colors[1] : ink;
    tintB = n > 2 ? colors[2] : n ? colors[0] : ink;
    out[0] = alpha;
    out[1] = blend(base, tintA, alpha);
    out[2] = blend(base, tintB, alpha);
    out[3] = ensure_contrast(blend(ink, paper, 0.5), paper, 3.0);
    free(colors);
    r = (*env)->NewDoubleArray(env, 4);
    (*env)->SetDoubleArrayRegion(env, r, 0, 4, out);
    return r;
}

TH_FN(jstring, getDefaultThemeIdForCountry)(JNIEnv *env, jclass c, jstring country)
{
    return ctkb_jstr(env, THEMES[0].id); /* one default for every country */
}
TH_FN(jint, getCount)(JNIEnv *env, jclass c) { return N_THEMES; }
TH_FN(jstring, getId)(JNIEnv *env, jclass c, jint i) { return ctkb_jstr(env, i >= 0 && i < N_THEMES ? THEMES[i].id : ""); }
TH_FN(jstring, getName)(JNIEnv *env, jclass c, jint i) { return ctkb_jstr(env, i >= 0 && i < N_THEMES ? THEMES[i].name : ""); }
TH_FN(jint, indexOfId)(JNIEnv *env, jclass c, jstring id) { return theme_index(env, id); }
TH_FN(jboolean, isHighContrast)(JNIEnv *env, jclass c, jint i) { return i >= 0 && i < N_THEMES && THEMES[i].high_contrast; }

TH_FN(jintArray, getFilteredIndexes)(JNIEnv *env, jclass c, jint eraMask, jint originMask)
{
    int idx[N_THEMES], n = 0, i;
    for (i = 0; i < N_THEMES; i++)
        if ((THEMES[i].era & eraMask) && (THEMES[i].origin & originMask)) idx[n++] = i;
    return int_array(env, idx, n);
}

TH_FN(jintArray, getResolvedColors)(JNIEnv *env, jclass c, jint index, jboolean dark)
{
    const Palette *p = palette(index, dark);
    int colors[SLOTS];
    if (!p) return NULL;
    resolved_colors(p, colors);
    return int_array(env, colors, SLOTS);
}

/* The app's languages (res/xml/locale_config.xml) and their flag placeholders: one solid card
 * each, in a mid tone that keeps 3:1 against the light and the dark bar. */
static const struct { const char *code; int color; } LANGUAGES[] = {{"en", 0x3B78D8}, {"de", 0xC8700A}};

static int language_color(JNIEnv *env, jstring jid)
{
    char *id = ctkb_utf8(env, jid);
    int i, color = -1;
    for (i = 0; i < (int)(sizeof LANGUAGES / sizeof LANGUAGES[0]); i++)
        if (!strcmp(LANGUAGES[i].code, id)) color = LANGUAGES[i].color;
    free(id);
    return color;
}

/* 16x16 icon: a paper card with two text lines and three keys; simplified: card and one bar.
 * A language code gets its flag placeholder instead. */
TH_FN(jstring, getThemeIconSvg)(JNIEnv *env, jclass c, jstring id, jboolean dark, jboolean simplified)
{
    int i = theme_index(env, id), flag;
    char svg[1024] = "";
    const Palette *p;
    strcat(svg, "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 16 16\">");
    if (i < 0) {
        if ((flag = language_color(env, id)) < 0) return ctkb_jstr(env, "");
        svg_rect(svg, sizeof svg, 0, 3, 16, 10, 1.5, flag);
        strcat(svg, "</svg>");
        return ctkb_jstr(env, svg);
    }
    p = palette(i, dark);
    svg_rect(svg, sizeof svg, 0, 0, 16, 16, 3, p->panel);
    svg_rect(svg, sizeof svg, 1, 1, 14, 14, 2.5, p->paper);
    if (simplified) {
        svg_rect(svg, sizeof svg, 3, 10, 10, 3, 1, p->accent);
    } else {
        svg_rect(svg, sizeof svg, 3, 3, 10, 1.5, 0.5, p->ink);
        svg_rect(svg, sizeof svg, 6, 6, 7, 1.5, 0.5, p->negative);
        svg_rect(svg, sizeof svg, 3, 10, 3, 3, 0.8, p->key);
        svg_rect(svg, sizeof svg, 6.5, 10, 3, 3, 0.8, p->op);
        svg_rect(svg, sizeof svg, 10, 10, 3, 3, 0.8, p->accent);
    }
    strcat(svg, "</svg>");
    return ctkb_jstr(env, svg);
}

/* 120x90 preview: tape lines on paper over a 4x3 key pad; background adds the surface behind. */
TH_FN(jstring, getThemeTileSvg)(JNIEnv *env, jclass c, jstring id, jboolean dark, jboolean background)
{
    int i = theme_index(env, id), colors[SLOTS], row, col;
    char svg[4096] = "";
    const Palette *p;
    if (i < 0) return ctkb_jstr(env, "");
    p = palette(i, dark);
    resolved_colors(p, colors);
    strcat(svg, "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 120 90\">");
    if (background) svg_rect(svg, sizeof svg, 0, 0, 120, 90, 8, colors[32]);
    svg_rect(svg, sizeof svg, 4, 4, 112, 38, 5, p->paper);
    svg_rect(svg, sizeof svg, 70, 9, 40, 4, 1, p->positive);
    svg_rect(svg, sizeof svg, 78, 16, 32, 4, 1, p->negative);
    svg_rect(svg, sizeof svg, 10, 23, 36, 4, 1, p->comment);
    svg_rect(svg, sizeof svg, 10, 30, 100, 8, 2, colors[9]);
    svg_rect(svg, sizeof svg, 74, 32, 36, 4, 1, p->sum);
    svg_rect(svg, sizeof svg, 4, 45, 112, 41, 5, p->panel);
    for (row = 0; row < 3; row++)
        for (col = 0; col < 4; col++) {
            int fill = col == 3 ? p->op : row == 0 ? (col == 0 ? p->ac : p->mem) : p->key;
            svg_rect(svg, sizeof svg, 7 + col * 27.5, 48 + row * 12.5, 24.5, 10.5, 3, fill);
        }
    strcat(svg, "</svg>");
    return ctkb_jstr(env, svg);
}
