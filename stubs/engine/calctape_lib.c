/*
 * Stand-in replacement for the native CalcTapeLibJni engine: the document natives of
 * de.welvelia.calctape.jni.CalcTapeLib, written from the app's Java callers (the real library
 * cannot be had). Static texts are in calctape_texts.c.
 *
 * Tape conventions of this replacement (one line = one entry, lines split by '\n'):
 *   [op] expr [%] [= name] [comment] [| hint]   number line; op is + - * / x X × ÷ ➗ −,
 *                                              expr has + - * / x ^, ( ), numbers, variables,
 *                                              sqrt sin cos tan atan pi (degrees in DEG mode)
 *   name = expr [comment]                      variable definition
 *   [op] (   ...lines...   )                   bracket over several lines (value of the inner tape)
 *   ═══ (or = ...)  /  ─── (or -- ...)         divider: total / subtotal of the block above
 *   the line right after a divider             sum line, written by the engine
 *   anything else                              text (markdown: # heading, **bold**, *italic*)
 * A line without op adds to the running result (the first line starts it); a total divider
 * ends the block and its sum goes into the grand total. '%' takes a percent of the running
 * result; the engine writes " | amount" behind it. A comment is text after a complete value
 * (or after "//"). Typing an operator or '=' right behind the value at the end of a number line
 * starts a new line with it (insertOperatorAsText keeps it in the line).
 */
#include <jni.h>
#include <math.h>
#include <stdbool.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "ctkb_util.h"

#define FN(name) JNICALL Java_de_welvelia_calctape_jni_CalcTapeLib_##name
#define MAXV 256
#define MAXDEPTH 32

enum { LT_Unknown, LT_Number, LT_Divider, LT_Text, LT_None, LT_Empty, LT_VarDef };
enum { E_None, E_Syntax, E_InvalidVarName, E_InvalidCalc, E_UnknownFunction, E_VarUndefined,
	E_VarValueUndefined, E_VarAlreadyDefined, E_VarDefError, E_PercentWithoutValue, E_PercentDefinition,
	E_DoubleOperator, E_InvalidStartOperator, E_DivZero, E_LValueOnlyInSums, E_IntermediateAfterPercent,
	E_VarLimit, E_TooLarge, E_Circular, E_BracketNoOpen, E_BracketNotClosed };
enum { S_Text, S_Comment, S_Number, S_Neg, S_Bold, S_BoldNeg, S_Var, S_Func, S_Divider, S_Hint };
enum { M_BOLD = 1, M_ITALIC = 2, M_HEAD = 4, M_MARK = 8 };
#define DIV_TOTAL 0x2550  /* '═' */
#define DIV_SUB 0x2500    /* '─' */

typedef struct { jchar *s; int n, caret; } Snap;
typedef struct { Snap before, after; } Step;

typedef struct {
	int start, len, type, err;
	bool sum, total, hasres, pct, multi;
	double res, hintval, litval;  /* running result; percent amount; the plain number's value */
	int numpos, numlen, litdecs;  /* plain number literal (abs) or sum number, -1 if none */
	int cstart, cend, hint;       /* comment range and '|' (abs), -1 if none */
	int width;                    /* divider: width it should have */
} Line;

typedef struct { jchar name[32]; int nlen; double v; bool ok; int line, editoff, delstart, delend; bool def; } Var;
typedef struct { int open, close, end, depth, state; } Span;
typedef struct { double acc; bool has; char op; int line; } Frame;

typedef struct {
	JNIEnv *env;
	jobject ed;
	jmethodID m_insert, m_remove, m_clear, m_lstyle, m_pstyle, m_tfrom, m_pfrom;
	jclass c_tse, c_pse;
	jchar *t; int n, cap, caret;
	jchar dec, grp;
	int decimals, maxvars, feed, mode, cfgver, cmstyle, caretopen;
	bool showgrp, indian, delws, deldiv, brackets, ext, calcmode, rres, rlines, rfinal, memres, sync;
	char fname[512];
	double mem;
	Step *un, *re; int nun, nre, capun, capre;
	int depth; bool merge; Snap txb;
	bool stale; Line *ln; int nln, capln; unsigned char *sty, *mk; int capsty;
	Var var[MAXV]; int nvar;
	Span *sp; int nsp, capsp;
	double grand; bool hasgrand;
	int tlo, thi;
} Doc;

/* ---------------------------------------------------------------- small helpers */

static void *grow(void *p, int *cap, int need, size_t el)
{
	if (need <= *cap) return p;
	int c = *cap ? *cap : 16;
	while (c < need) c *= 2;
	p = realloc(p, (size_t)c * el);
	if (!p) abort();
	*cap = c;
	return p;
}

static bool is_ws(jchar c) { return c == ' ' || c == '\t' || c == 0xA0 || c == 0x202F; }
static bool is_dig(jchar c) { return c >= '0' && c <= '9'; }
static bool is_alpha(jchar c)
{
	return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' ||
		(c >= 0xC0 && c < 0x2000 && c != 0xD7 && c != 0xF7) || (c >= 0x3040 && c < 0xFF00);
}
/* '+', '-', '*', '/' for an operator char, else 0 ('x' is handled where it is allowed) */
static char op_of(jchar c)
{
	switch (c) {
	case '+': return '+';
	case '-': case 0x2212: return '-';
	case '*': case 0xD7: return '*';
	case '/': case 0xF7: case 0x2797: return '/';
	default: return 0;
	}
}

static int divider_kind(const jchar *s, int n)
{
	int a = 0, b = n, k = 0;
	while (a < b && is_ws(s[a])) a++;
	while (b > a && is_ws(s[b - 1])) b--;
	if (a == b) return 0;
	for (int i = a; i < b; i++) if (s[i] != DIV_TOTAL && s[i] != '=') { k = 1; break; }
	if (!k) return 1;
	for (int i = a; i < b; i++) if (s[i] != DIV_SUB && s[i] != '-') return 0;
	return (b - a >= 2 || s[a] == DIV_SUB) ? 2 : 0;
}

static bool ident_eq(const jchar *s, int n, const char *w)
{
	int i = 0;
	for (; i < n && w[i]; i++) if (s[i] != (jchar)w[i]) return false;
	return i == n && !w[i];
}

static const char *FUNCS[] = { "sqrt", "sin", "cos", "tan", "atan", NULL };
static int func_index(const jchar *s, int n)
{
	for (int i = 0; FUNCS[i]; i++) if (ident_eq(s, n, FUNCS[i])) return i;
	return -1;
}
static bool reserved(const jchar *s, int n)
{
	return func_index(s, n) >= 0 || ident_eq(s, n, "pi") || (n == 1 && (s[0] == 0x3C0 || s[0] == 'x' || s[0] == 'X'));
}

static Var *var_find(Doc *d, const jchar *s, int n)
{
	for (int i = 0; i < d->nvar; i++)
		if (d->var[i].nlen == n && !memcmp(d->var[i].name, s, (size_t)n * sizeof(jchar))) return &d->var[i];
	return NULL;
}

/* ---------------------------------------------------------------- number formatting */

static double round_to(double v, int decs)
{
	double p = pow(10, decs);
	return round(v * p * (1 + 4 * 2.220446049250313e-16)) / p;
}

/* formats v with decs decimals (decs < 0: up to 10, at least d->decimals), grouping by settings */
static int fmt(Doc *d, double v, int decs, jchar *out)
{
	char tmp[64], *p;
	int fixed = decs >= 0;
	if (!isfinite(v) || fabs(v) >= 1e15) return 0;
	if (!fixed || decs > 10) decs = 10;
	v = round_to(v, decs);
	if (v == 0) v = 0; /* no "-0" */
	snprintf(tmp, sizeof tmp, "%.*f", decs, fabs(v));
	p = strchr(tmp, '.');
	if (p && !fixed) {
		char *e = tmp + strlen(tmp) - 1;
		while (e > p + d->decimals && *e == '0') *e-- = 0;
		if (e == p) *e = 0;
	}
	int ilen = p ? (int)(p - tmp) : (int)strlen(tmp), o = 0;
	if (v < 0) out[o++] = '-';
	for (int i = 0; i < ilen; i++) {
		int left = ilen - i; /* digits from here to the decimal point */
		if (i > 0 && d->showgrp &&
			(d->indian ? (left == 3 || (left > 3 && (left - 3) % 2 == 0)) : left % 3 == 0))
			out[o++] = d->grp;
		out[o++] = (jchar)tmp[i];
	}
	if (p && p[1]) {
		out[o++] = d->dec;
		for (char *q = p + 1; *q; q++) out[o++] = (jchar)*q;
	}
	return o;
}
static int fmt_result(Doc *d, double v, bool final, jchar *out)
{
	return fmt(d, v, (d->rres || (final && d->rfinal)) ? d->decimals : -1, out);
}
static jstring jstr(JNIEnv *env, const jchar *s, int n) { return (*env)->NewString(env, s, n); }

/* ---------------------------------------------------------------- text changes and callbacks */

static bool cb_ok(Doc *d) { return d->ed && !(*d->env)->ExceptionCheck(d->env); }

static void touch(Doc *d, int a, int b)
{
	if (d->tlo < 0 || a < d->tlo) d->tlo = a;
	if (b > d->thi) d->thi = b;
}

/* replaces [pos, pos+rlen) with ins; mirrors it into the external editor; keeps the caret in step */
static void rep(Doc *d, int pos, int rlen, const jchar *ins, int ilen)
{
	if (rlen == 0 && ilen == 0) return;
	d->t = grow(d->t, &d->cap, d->n - rlen + ilen + 1, sizeof(jchar));
	memmove(d->t + pos + ilen, d->t + pos + rlen, (size_t)(d->n - pos - rlen) * sizeof(jchar));
	if (ilen) memcpy(d->t + pos, ins, (size_t)ilen * sizeof(jchar));
	d->n += ilen - rlen;
	if (d->caret >= pos + rlen) d->caret += ilen - rlen;
	else if (d->caret > pos) d->caret = pos + ilen;
	if (d->tlo >= 0) {
		if (d->tlo > pos + rlen) d->tlo += ilen - rlen;
		if (d->thi > pos + rlen) d->thi += ilen - rlen; else if (d->thi > pos) d->thi = pos;
	}
	touch(d, pos, pos + ilen);
	d->stale = true;
	if (rlen && cb_ok(d)) (*d->env)->CallVoidMethod(d->env, d->ed, d->m_remove, pos, rlen);
	if (ilen && cb_ok(d)) {
		jstring js = jstr(d->env, ins, ilen);
		(*d->env)->CallVoidMethod(d->env, d->ed, d->m_insert, pos, js);
		(*d->env)->DeleteLocalRef(d->env, js);
	}
}

/* makes the text equal to s with one replacement of the differing middle */
static void set_text(Doc *d, const jchar *s, int n)
{
	int p = 0, q = 0;
	while (p < n && p < d->n && s[p] == d->t[p]) p++;
	while (q < n - p && q < d->n - p && s[n - 1 - q] == d->t[d->n - 1 - q]) q++;
	rep(d, p, d->n - p - q, s + p, n - p - q);
}

static Snap snap(Doc *d)
{
	Snap s = { malloc((size_t)(d->n + 1) * sizeof(jchar)), d->n, d->caret };
	memcpy(s.s, d->t, (size_t)d->n * sizeof(jchar));
	return s;
}
static bool snap_eq(Doc *d, Snap *s) { return s->n == d->n && !memcmp(s->s, d->t, (size_t)d->n * sizeof(jchar)); }
static void clear_steps(Step *st, int *n)
{
	for (int i = 0; i < *n; i++) { free(st[i].before.s); free(st[i].after.s); }
	*n = 0;
}

/* ---------------------------------------------------------------- analysis of the whole tape */

typedef struct {
	Doc *d; const jchar *s; int n, i, base, err, terms, nums, numpos, numlen, litdecs;
	double litval; const jchar *self; int selflen;
} P;

static void mark(P *p, int a, int b, int st) { for (int k = a; k < b; k++) p->d->sty[p->base + k] = (unsigned char)st; }
static void perr(P *p, int e) { if (!p->err) p->err = e; }
static void skipws(P *p) { while (p->i < p->n && is_ws(p->s[p->i])) p->i++; }
static jchar at(P *p, int i) { return i < p->n ? p->s[i] : 0; }

static double p_expr(P *p);

static double p_number(P *p)
{
	char buf[96]; int k = 0, a = p->i, decs = 0; bool frac = false;
	for (; p->i < p->n && k < 90; p->i++) {
		jchar c = p->s[p->i];
		if (is_dig(c)) { buf[k++] = (char)c; if (frac) decs++; }
		else if (c == p->d->dec && !frac && p->d->dec != p->d->grp) { frac = true; buf[k++] = '.'; }
		else if (c == p->d->grp && !frac && p->i > a && is_dig(at(p, p->i + 1))) continue;
		else break;
	}
	buf[k] = 0;
	mark(p, a, p->i, S_Number);
	p->nums++; p->numpos = a; p->numlen = p->i - a; p->litdecs = decs;
	p->litval = strtod(buf, NULL);
	return p->litval;
}

static double p_primary(P *p)
{
	skipws(p);
	jchar c = at(p, p->i);
	if (is_dig(c) || (c == p->d->dec && is_dig(at(p, p->i + 1)))) return p_number(p);
	if (c == '(') {
		if (!p->d->brackets) { perr(p, E_Syntax); return NAN; }
		p->i++;
		double v = p_expr(p);
		skipws(p);
		if (at(p, p->i) == ')') p->i++; else perr(p, E_BracketNotClosed);
		return v;
	}
	if (is_alpha(c) || c == 0x3C0) {
		int a = p->i;
		while (p->i < p->n && (is_alpha(p->s[p->i]) || is_dig(p->s[p->i]) || p->s[p->i] == 0x3C0)) p->i++;
		int len = p->i, f = func_index(p->s + a, len - a);
		skipws(p);
		if (ident_eq(p->s + a, len - a, "pi") || (len - a == 1 && p->s[a] == 0x3C0)) { mark(p, a, len, S_Func); p->i = len; return M_PI; }
		if (at(p, p->i) == '(') {
			mark(p, a, len, f >= 0 ? S_Func : S_Text);
			if (f < 0) { perr(p, E_UnknownFunction); return NAN; }
			p->i++;
			double v = p_expr(p), r = p->d->mode ? M_PI / 180 : 1;
			skipws(p);
			if (at(p, p->i) == ')') p->i++; else perr(p, E_BracketNotClosed);
			switch (f) {
			case 0: v = sqrt(v); break;
			case 1: v = sin(v * r); break;
			case 2: v = cos(v * r); break;
			case 3: v = tan(v * r); break;
			default: v = atan(v) / r;
			}
			return fabs(v) < 1e-12 ? 0 : v;
		}
		p->i = len;
		mark(p, a, len, S_Var);
		if (f >= 0) { perr(p, E_Syntax); return NAN; }
		if (p->self && p->selflen == len - a && !memcmp(p->self, p->s + a, (size_t)(len - a) * sizeof(jchar))) { perr(p, E_Circular); return NAN; }
		Var *v = var_find(p->d, p->s + a, len - a);
		if (!v) { perr(p, E_VarUndefined); return NAN; }
		if (!v->ok) { perr(p, E_VarValueUndefined); return NAN; }
		return v->v;
	}
	perr(p, op_of(c) ? E_DoubleOperator : E_Syntax);
	return NAN;
}

static double p_unary(P *p)
{
	skipws(p);
	char o = op_of(at(p, p->i));
	if (o == '-') {
		p->i++; skipws(p);
		if (op_of(at(p, p->i))) perr(p, E_DoubleOperator);
		return -p_unary(p);
	}
	if (o) { perr(p, E_DoubleOperator); p->i++; }
	return p_primary(p);
}

static double p_pow(P *p)
{
	double v = p_unary(p);
	skipws(p);
	if (at(p, p->i) == '^') { p->i++; p->terms++; v = pow(v, p_pow(p)); }
	return v;
}

/* a multiplication/division operator at i: '*', '/' and friends, or 'x' not starting a word */
static char mulop(P *p)
{
	jchar c = at(p, p->i);
	char o = op_of(c);
	if (o == '*' || o == '/') return o;
	if ((c == 'x' || c == 'X') && !is_alpha(at(p, p->i + 1))) return '*';
	return 0;
}

static double p_term(P *p)
{
	double v = p_pow(p);
	for (;;) {
		skipws(p);
		char o = mulop(p);
		if (!o) return v;
		p->i++; p->terms++;
		double r = p_pow(p);
		if (o == '/' && r == 0 && !p->err) perr(p, E_DivZero);
		v = o == '*' ? v * r : v / r;
	}
}

static double p_expr(P *p)
{
	double v = p_term(p);
	for (;;) {
		skipws(p);
		char o = op_of(at(p, p->i));
		if (o != '+' && o != '-') return v;
		p->i++; p->terms++;
		double r = p_term(p);
		v = o == '+' ? v + r : v - r;
	}
}

static void markup(Doc *d, int a, int b)
{
	const jchar *s = d->t;
	int i = a;
	while (i < b && is_ws(s[i])) i++;
	if (i < b && s[i] == '#') {
		int h = i;
		while (h < b && s[h] == '#') h++;
		if (h < b && s[h] == ' ') {
			for (int k = i; k <= h; k++) d->mk[k] = M_MARK;
			for (int k = h + 1; k < b; k++) d->mk[k] = M_HEAD;
		}
	}
	for (i = a; i < b; i++) {
		int w = (i + 1 < b && s[i] == '*' && s[i + 1] == '*') ? 2 : (s[i] == '*' || s[i] == '_') ? 1 : 0;
		if (!w || i + w >= b || is_ws(s[i + w])) continue;
		for (int j = i + w; j + w <= b; j++) {
			if (s[j] == s[i] && (w == 1 || s[j + 1] == s[i]) && !is_ws(s[j - 1])) {
				for (int k = i; k < i + w; k++) d->mk[k] = d->mk[j + k - i] = M_MARK;
				for (int k = i + w; k < j; k++) d->mk[k] |= w == 2 ? M_BOLD : M_ITALIC;
				i = j + w - 1;
				break;
			}
		}
	}
}

static void add_span(Doc *d, int open, int close, int end, int depth, int state)
{
	d->sp = grow(d->sp, &d->capsp, d->nsp + 1, sizeof(Span));
	d->sp[d->nsp++] = (Span){ open, close, end, depth, state };
}

/* defines a variable (def: from a definition line, else from "= name") */
static int define_var(Doc *d, const jchar *s, int n, double v, bool ok, int line, int editoff, int ds, int de, bool def)
{
	if (n >= 32 || reserved(s, n) || !is_alpha(s[0])) return E_InvalidVarName;
	if (var_find(d, s, n)) return E_VarAlreadyDefined;
	if (d->maxvars >= 0 && d->nvar >= d->maxvars) return E_VarLimit;
	if (d->nvar >= MAXV) return E_VarLimit;
	Var *x = &d->var[d->nvar++];
	memcpy(x->name, s, (size_t)n * sizeof(jchar));
	x->nlen = n; x->v = v; x->ok = ok; x->line = line; x->editoff = editoff;
	x->delstart = ds; x->delend = de; x->def = def;
	return E_None;
}

/* rest of a value line at p->i: [= name] [comment]; assigns val to name */
static void line_tail(P *p, Line *L, int li, int end, double val, bool ok)
{
	Doc *d = p->d;
	skipws(p);
	if (p->i < end && p->s[p->i] == '=') {
		int ds = p->i;
		p->i++; skipws(p);
		int a = p->i;
		while (p->i < end && (is_alpha(p->s[p->i]) || is_dig(p->s[p->i]))) p->i++;
		mark(p, a, p->i, S_Var);
		int e = a == p->i ? E_InvalidVarName
			: define_var(d, p->s + a, p->i - a, val, ok && !L->err, li, a, p->base + ds, p->base + p->i, false);
		if (e && !L->err) L->err = e;
		skipws(p);
	}
	if (p->i < end) {
		jchar c = p->s[p->i];
		if ((is_dig(c) || c == '(' || c == ')' || op_of(c) || c == '%') && !(c == '/' && at(p, p->i + 1) == '/')) {
			if (!L->err) L->err = E_Syntax;
		} else {
			L->cstart = p->base + p->i; L->cend = p->base + end;
			mark(p, p->i, end, S_Comment);
			markup(d, L->cstart, L->cend);
		}
	}
}

static void analyze(Doc *d)
{
	if (!d->stale) return;
	d->stale = false;
	d->sty = grow(d->sty, &d->capsty, d->n + 1, 1);
	d->mk = realloc(d->mk, (size_t)d->capsty);
	memset(d->sty, 0, (size_t)d->n + 1);
	memset(d->mk, 0, (size_t)d->n + 1);
	d->nln = 0; d->nvar = 0; d->nsp = 0; d->grand = 0; d->hasgrand = false;
	for (int a = 0, i = 0; i <= d->n; i++) {
		if (i == d->n || d->t[i] == '\n') {
			d->ln = grow(d->ln, &d->capln, d->nln + 1, sizeof(Line));
			d->ln[d->nln++] = (Line){ .start = a, .len = i - a };
			a = i + 1;
		}
	}
	Frame fr[MAXDEPTH];
	int depth = 0, width = 0;
	fr[0] = (Frame){ 0, false, 0, -1 };
	for (int li = 0; li < d->nln; li++) {
		Line *L = &d->ln[li];
		const jchar *s = d->t + L->start;
		int n = L->len;
		P p = { .d = d, .s = s, .n = n, .base = L->start };
		L->numpos = L->cstart = L->cend = L->hint = -1;
		skipws(&p);
		if (p.i == n) { L->type = LT_Empty; continue; }
		int dk = divider_kind(s, n);
		if (dk) {
			L->type = LT_Divider; L->total = dk == 1;
			mark(&p, 0, n, S_Divider);
			for (; depth > 0; depth--) {
				add_span(d, fr[depth].line, -1, li - 1, depth, 3);
				if (!d->ln[fr[depth].line].err) d->ln[fr[depth].line].err = E_BracketNotClosed;
			}
			L->res = fr[0].has ? fr[0].acc : 0;
			if (d->rres) L->res = round_to(L->res, d->decimals);
			jchar tmp[80];
			int w = fmt_result(d, L->res, true, tmp);
			L->width = w > width ? w : width;
			if (L->width < d->feed) L->width = d->feed;
			if (L->total) {
				d->grand += L->res; d->hasgrand = true;
				fr[0].acc = 0; fr[0].has = false; width = 0;
			}
			continue;
		}
		/* the sum line: [-]number [= name] [comment], right after a divider */
		if (li > 0 && d->ln[li - 1].type == LT_Divider) {
			P q = p;
			int a = q.i;
			if (at(&q, q.i) == '-') q.i++;
			if (is_dig(at(&q, q.i))) {
				p_number(&q);
				int e = q.i;
				skipws(&q);
				jchar c = at(&q, q.i);
				if (!(is_dig(c) || op_of(c) || c == '(' || c == '%' || c == ')')) {
					L->sum = true; L->type = LT_Number; L->hasres = true;
					L->res = d->ln[li - 1].res; L->numpos = L->start + a; L->numlen = e - a;
					mark(&q, a, e, L->res < 0 ? S_BoldNeg : S_Bold);
					line_tail(&q, L, li, n, L->res, true);
					continue;
				}
			}
			memset(d->sty + L->start, 0, (size_t)n);
		}
		int end = n;
		for (int k = p.i; k < n; k++) if (s[k] == '|') { end = k; L->hint = L->start + k; mark(&p, k, n, S_Hint); break; }
		Frame *F = &fr[depth];
		jchar c = s[p.i];
		char op = op_of(c);
		if (c == '#' || (c == '*' && at(&p, p.i + 1) == '*') || c == '_') op = 0, c = '#'; /* markdown text */
		else if (!op && (c == 'x' || c == 'X') && (is_ws(at(&p, p.i + 1)) || is_dig(at(&p, p.i + 1)) || at(&p, p.i + 1) == '(')) op = '*';
		int afterop = p.i + (op ? 1 : 0);
		if (op) { p.i++; skipws(&p); }
		jchar c2 = at(&p, p.i);
		/* text line: starts with no calculation, or a word that is no known name */
		bool text = false;
		if (c == '#') text = true;
		else if (is_alpha(c2) || c2 == 0x3C0) {
			int a = p.i, b = a;
			while (b < end && (is_alpha(s[b]) || is_dig(s[b]))) b++;
			int q = b;
			while (q < end && is_ws(s[q])) q++;
			bool vardef = !op && q < end && s[q] == '=' && at(&p, q + 1) != '=';
			if (vardef) {
				L->type = LT_VarDef;
				mark(&p, a, b, S_Var);
				p.i = q + 1; skipws(&p);
				int eo = p.i;
				p.self = s + a; p.selflen = b - a;
				double v = NAN;
				if (p.i >= end || !(is_dig(s[p.i]) || s[p.i] == '(' || s[p.i] == '-' || s[p.i] == d->dec || is_alpha(s[p.i]) || s[p.i] == 0x3C0)) L->err = E_VarDefError;
				else {
					v = p_expr(&p);
					skipws(&p);
					if (p.i < end && s[p.i] == '%') { perr(&p, E_PercentDefinition); p.i++; }
					L->err = p.err;
					if (!L->err && (!isfinite(v) || fabs(v) >= 1e15)) L->err = isnan(v) ? E_InvalidCalc : E_TooLarge;
				}
				int e = define_var(d, s + a, b - a, v, !L->err, li, eo - 0, L->start, L->start + n, true);
				if (e) L->err = e;
				L->res = v; L->hasres = false;
				if (p.i < end) { L->cstart = L->start + p.i; L->cend = L->start + end; mark(&p, p.i, end, S_Comment); markup(d, L->cstart, L->cend); }
				continue;
			}
			text = !(var_find(d, s + a, b - a) || func_index(s + a, b - a) >= 0 || ident_eq(s + a, b - a, "pi") || s[a] == 0x3C0);
		} else if (!(is_dig(c2) || c2 == d->dec || c2 == '(' || c2 == ')' || op_of(c2) || c2 == '%' || (op && p.i == n))) text = !op;
		if (text) {
			L->type = LT_Text; L->hint = -1;
			memset(d->sty + L->start, S_Text, (size_t)n);
			markup(d, L->start, L->start + n);
			continue;
		}
		L->type = LT_Number;
		mark(&p, 0, afterop, S_Text);
		if (c2 == ')' && d->brackets) { /* closing a multi-line bracket */
			p.i++;
			if (depth == 0) { L->err = E_BracketNoOpen; add_span(d, -1, li, li, 1, 2); }
			else {
				Frame in = fr[depth--];
				add_span(d, in.line, li, li, depth + 1, 0);
				F = &fr[depth];
				double v = in.acc, r = F->acc;
				if (!in.has) L->err = E_Syntax;
				else if ((in.op == '*' || in.op == '/') && !F->has) L->err = E_InvalidStartOperator;
				else if (in.op == '/' && v == 0) L->err = E_DivZero;
				else r = in.op == '*' ? r * v : in.op == '/' ? r / v : in.op == '-' ? (F->has ? r : 0) - v : (F->has ? r : 0) + v;
				if (!L->err) { if (d->rres) r = round_to(r, d->decimals); F->acc = r; F->has = true; L->res = r; L->hasres = true; }
			}
			line_tail(&p, L, li, end, L->res, L->hasres);
			continue;
		}
		if (c2 == '(' && d->brackets) { /* "[op] (" alone opens a multi-line bracket */
			int q = p.i + 1;
			while (q < end && is_ws(s[q])) q++;
			if (q == end || (s[q] == '/' && at(&p, q + 1) == '/')) {
				if (depth + 1 >= MAXDEPTH) { L->err = E_Syntax; continue; }
				fr[++depth] = (Frame){ 0, false, op, li };
				if (q < end) { L->cstart = L->start + q; L->cend = L->start + end; mark(&p, q, end, S_Comment); }
				continue;
			}
		}
		if (op && p.i < end && op_of(s[p.i])) L->err = E_DoubleOperator;
		double v = p_expr(&p);
		skipws(&p);
		if (p.i < end && s[p.i] == '%') { L->pct = true; p.i++; skipws(&p); }
		if (p.i < end && s[p.i] == ')') { perr(&p, E_BracketNoOpen); p.i++; }
		if (!L->err) L->err = p.err;
		L->multi = p.terms > 0;
		if (p.nums == 1 && !L->multi && !L->pct && op != '*' && op != '/') { L->numpos = L->start + p.numpos; L->numlen = p.numlen; L->litval = p.litval; L->litdecs = p.litdecs; }
		if (op == '-') for (int k = 0; k < end; k++) if (d->sty[L->start + k] == S_Number) d->sty[L->start + k] = S_Neg;
		double r = 0;
		if (!L->err) {
			if (d->rlines) v = round_to(v, d->decimals);
			if (L->pct) {
				if (!F->has) L->err = E_PercentWithoutValue;
				else if (op == '*') r = L->hintval = F->acc * v / 100;
				else if (op == '/') { if (v == 0) L->err = E_DivZero; else r = L->hintval = F->acc / (v / 100); }
				else { L->hintval = F->acc * v / 100; r = op == '-' ? F->acc - L->hintval : F->acc + L->hintval; }
			} else if (op == '*' || op == '/') {
				if (!F->has) L->err = E_InvalidStartOperator;
				else if (op == '/' && v == 0) L->err = E_DivZero;
				else r = op == '*' ? F->acc * v : F->acc / v;
			} else r = (F->has ? F->acc : 0) + (op == '-' ? -v : v);
		}
		if (!L->err && (!isfinite(r) || fabs(r) >= 1e15)) L->err = isnan(r) ? E_InvalidCalc : E_TooLarge;
		if (!L->err) {
			if (d->rres) r = round_to(r, d->decimals);
			F->acc = r; F->has = true; L->res = r; L->hasres = true;
		}
		line_tail(&p, L, li, end, r, !L->err);
		int w = (L->cstart >= 0 ? L->cstart : L->hint >= 0 ? L->hint : L->start + n) - L->start;
		if (L->hasres && w > width) width = w;
	}
	for (; depth > 0; depth--) {
		add_span(d, fr[depth].line, -1, d->nln - 1, depth, 1);
		if (!d->ln[fr[depth].line].err) d->ln[fr[depth].line].err = E_BracketNotClosed;
	}
	if (fr[0].has) { d->grand += fr[0].acc; d->hasgrand = true; }
}

static Line *line_at(Doc *d, int li)
{
	analyze(d);
	return li >= 0 && li < d->nln ? &d->ln[li] : NULL;
}
static int caret_line(Doc *d)
{
	analyze(d);
	int li = 0;
	while (li + 1 < d->nln && d->ln[li + 1].start <= d->caret) li++;
	return li;
}

/* the running result at the caret: the nearest result at or above the caret line */
static bool cur_result(Doc *d, double *v)
{
	for (int li = caret_line(d); li >= 0; li--) {
		Line *L = &d->ln[li];
		if (L->hasres) { *v = L->res; return true; }
		if (L->type == LT_Divider && L->total) return false;
	}
	return false;
}

/* ---------------------------------------------------------------- engine-written text */

/* one pending rewrite of derived text (number format, sum line, divider, percent hint); false if none */
static bool rewrite_one(Doc *d, int only)
{
	jchar buf[400];
	analyze(d);
	int cl = caret_line(d);
	for (int li = 0; li < d->nln; li++) {
		Line *L = &d->ln[li];
		int end = L->start + L->len;
		if (li == only && L->type == LT_Number && !L->sum && L->numpos >= 0 && !L->err) {
			int k = fmt(d, L->litval, d->rlines ? d->decimals : (L->litdecs > d->decimals ? L->litdecs : d->decimals), buf);
			if (k != L->numlen || memcmp(buf, d->t + L->numpos, (size_t)k * sizeof(jchar))) {
				rep(d, L->numpos, L->numlen, buf, k);
				return true;
			}
		}
		if (only < 0 && L->type == LT_Divider && li != cl) {
			int w = L->width < 200 ? L->width : 200;
			for (int k = 0; k < w; k++) buf[k] = L->total ? DIV_TOTAL : DIV_SUB;
			if (w != L->len || memcmp(buf, d->t + L->start, (size_t)w * sizeof(jchar))) {
				rep(d, L->start, L->len, buf, w);
				return true;
			}
			Line *S = li + 1 < d->nln ? &d->ln[li + 1] : NULL;
			if (!S || !(S->sum || S->type == LT_Empty)) {
				buf[0] = '\n';
				int k = fmt_result(d, L->res, true, buf + 1);
				rep(d, end, 0, buf, k + 1);
				return true;
			}
			if (S->type == LT_Empty) {
				int k = fmt_result(d, L->res, true, buf);
				if (!k) continue;
				bool here = li + 1 == cl;
				if (here && li + 2 == d->nln) buf[k++] = '\n';
				rep(d, S->start, S->len, buf, k);
				if (here) d->caret = S->start + k;
				return true;
			}
			int k = fmt_result(d, L->res, true, buf);
			if (k != S->numlen || memcmp(buf, d->t + S->numpos, (size_t)k * sizeof(jchar))) {
				rep(d, S->numpos, S->numlen, buf, k);
				return true;
			}
		}
		if ((only < 0 || li == only) && L->type == LT_Number && (L->pct || L->hint >= 0) && !L->sum) {
			int a = L->hint >= 0 ? L->hint : end, k = 0;
			while (a > L->start && is_ws(d->t[a - 1])) a--;
			if (L->pct && !L->err) {
				buf[k++] = ' '; buf[k++] = '|'; buf[k++] = ' ';
				k += fmt_result(d, L->hintval, false, buf + k);
			}
			if (k != end - a || memcmp(buf, d->t + a, (size_t)k * sizeof(jchar))) {
				rep(d, a, end - a, buf, k);
				return true;
			}
		}
	}
	return false;
}

static void rewrite(Doc *d, int only)
{
	bool changed = false;
	for (int guard = 0; guard < 4 * d->nln + 16 && rewrite_one(d, only); guard++) changed = true;
	if (changed) d->sync = true;
}

/* ---------------------------------------------------------------- undo transactions */

static void tx_begin(Doc *d, bool merge)
{
	if (d->depth++ > 0) return;
	d->txb = snap(d);
	d->merge = merge;
	if (!merge) d->sync = false;
}

#define MAXSTEPS 200 /* undo depth; the oldest step goes first */

static void push(Step **st, int *n, int *cap, Step s)
{
	if (*n == MAXSTEPS) {
		free((*st)[0].before.s); free((*st)[0].after.s);
		memmove(*st, *st + 1, (size_t)--*n * sizeof(Step));
	}
	*st = grow(*st, cap, *n + 1, sizeof(Step));
	(*st)[(*n)++] = s;
}

static void tx_end(Doc *d)
{
	if (d->depth == 0 || --d->depth > 0) return;
	if (snap_eq(d, &d->txb)) { free(d->txb.s); return; }
	clear_steps(d->re, &d->nre);
	if (d->merge) {
		free(d->txb.s);
		if (d->nun == 0) return; /* recalculation with nothing before it: no own undo step */
		free(d->un[d->nun - 1].after.s);
		d->un[d->nun - 1].after = snap(d);
	} else push(&d->un, &d->nun, &d->capun, (Step){ d->txb, snap(d) });
}

/* after a change: send the styles of the touched lines to the external editor */
static void done(Doc *d)
{
	if (d->tlo < 0) return;
	int lo = d->tlo, hi = d->thi;
	d->tlo = d->thi = -1;
	if (!d->ed || !d->c_tse) return;
	analyze(d);
	for (int li = 0; li < d->nln && cb_ok(d); li++) {
		Line *L = &d->ln[li];
		if (L->start + L->len < lo || L->start > hi) continue;
		for (int a = 0; a < L->len && cb_ok(d);) {
			int b = a;
			while (b < L->len && d->sty[L->start + b] == d->sty[L->start + a]) b++;
			jobject e = (*d->env)->CallStaticObjectMethod(d->env, d->c_tse, d->m_tfrom, (jint)d->sty[L->start + a]);
			if (e && cb_ok(d)) (*d->env)->CallVoidMethod(d->env, d->ed, d->m_lstyle, L->start + a, b - a, e);
			if (e) (*d->env)->DeleteLocalRef(d->env, e);
			a = b;
		}
		int ps = L->type == LT_Divider ? 2 : L->type == LT_Text ? 3 : L->len > 20 ? 1 : 0;
		if (!cb_ok(d)) break;
		jobject e = (*d->env)->CallStaticObjectMethod(d->env, d->c_pse, d->m_pfrom, ps);
		if (e && cb_ok(d)) (*d->env)->CallVoidMethod(d->env, d->ed, d->m_pstyle, L->start, L->len, e);
		if (e) (*d->env)->DeleteLocalRef(d->env, e);
	}
}

/* ---------------------------------------------------------------- JNI helpers */

#define DOC Doc *d = (Doc *)(intptr_t)h; d->env = env
#define LINE(li) Line *L = line_at(d, li)

static jcharArray runs(JNIEnv *env, const unsigned char *v, int n)
{
	jchar *o = malloc((size_t)(2 * n + 2) * sizeof(jchar));
	int k = 0;
	for (int a = 0; a < n;) {
		int b = a;
		while (b < n && v[b] == v[a] && b - a < 0xFFFF) b++;
		o[k++] = v[a]; o[k++] = (jchar)(b - a);
		a = b;
	}
	jcharArray r = (*env)->NewCharArray(env, k);
	(*env)->SetCharArrayRegion(env, r, 0, k, o);
	free(o);
	return r;
}

static jmethodID mid(JNIEnv *env, jclass c, const char *name, const char *sig)
{
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	if (!m) (*env)->ExceptionClear(env);
	return m;
}

/* ---------------------------------------------------------------- lifecycle, load, save */

JNIEXPORT jlong FN(create)(JNIEnv *env, jclass cls, jobject ed, jchar dec, jchar grp, jint mode)
{
	(void)cls;
	Doc *d = calloc(1, sizeof(Doc));
	d->env = env; d->dec = dec; d->grp = grp; d->mode = mode;
	d->decimals = 2; d->maxvars = 2; d->feed = 10; d->showgrp = true; d->brackets = true;
	d->rres = true; d->memres = true; d->tlo = d->thi = -1; d->stale = true;
	d->t = calloc(16, sizeof(jchar)); d->cap = 16;
	if (ed) {
		d->ed = (*env)->NewGlobalRef(env, ed);
		jclass c = (*env)->GetObjectClass(env, ed);
		d->m_insert = mid(env, c, "insert", "(ILjava/lang/String;)V");
		d->m_remove = mid(env, c, "remove", "(II)V");
		d->m_clear = mid(env, c, "clear", "()V");
		d->m_lstyle = mid(env, c, "updateLineStyle", "(IILde/welvelia/calctape/jni/CalcTapeTextStyleEnum;)V");
		d->m_pstyle = mid(env, c, "updateParagraphStyle", "(IILde/welvelia/calctape/jni/CalcTapeParagraphStyleEnum;)V");
		jclass t = (*env)->FindClass(env, "de/welvelia/calctape/jni/CalcTapeTextStyleEnum");
		jclass p = t ? (*env)->FindClass(env, "de/welvelia/calctape/jni/CalcTapeParagraphStyleEnum") : NULL;
		if (t && p && d->m_lstyle && d->m_pstyle) {
			d->c_tse = (*env)->NewGlobalRef(env, t);
			d->c_pse = (*env)->NewGlobalRef(env, p);
			d->m_tfrom = (*env)->GetStaticMethodID(env, t, "fromInt", "(I)Lde/welvelia/calctape/jni/CalcTapeTextStyleEnum;");
			d->m_pfrom = (*env)->GetStaticMethodID(env, p, "fromInt", "(I)Lde/welvelia/calctape/jni/CalcTapeParagraphStyleEnum;");
			if (!d->m_tfrom || !d->m_pfrom) { (*env)->ExceptionClear(env); d->c_tse = NULL; }
		} else (*env)->ExceptionClear(env);
	}
	return (jlong)(intptr_t)d;
}

JNIEXPORT void FN(destroy)(JNIEnv *env, jclass cls, jlong h)
{
	(void)cls;
	DOC;
	if (d->ed) (*env)->DeleteGlobalRef(env, d->ed);
	if (d->c_tse) { (*env)->DeleteGlobalRef(env, d->c_tse); (*env)->DeleteGlobalRef(env, d->c_pse); }
	clear_steps(d->un, &d->nun); clear_steps(d->re, &d->nre);
	if (d->depth) free(d->txb.s);
	free(d->un); free(d->re); free(d->t); free(d->ln); free(d->sty); free(d->mk); free(d->sp);
	free(d);
}

static const char MAGIC[] = "CalcTape document 1\n";

static void set_name(Doc *d, JNIEnv *env, jstring js)
{
	d->fname[0] = 0;
	if (!js) return;
	const char *s = (*env)->GetStringUTFChars(env, js, NULL);
	snprintf(d->fname, sizeof d->fname, "%s", s);
	(*env)->ReleaseStringUTFChars(env, js, s);
}

JNIEXPORT void FN(load)(JNIEnv *env, jclass cls, jlong h, jbyteArray bytes, jstring name)
{
	(void)cls;
	DOC;
	int n = bytes ? (*env)->GetArrayLength(env, bytes) : 0, k = 0;
	unsigned char *b = malloc((size_t)n + 1);
	if (n) (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)b);
	int i = (n >= 3 && b[0] == 0xEF && b[1] == 0xBB && b[2] == 0xBF) ? 3 : 0;
	if (n - i >= (int)sizeof MAGIC - 1 && !memcmp(b + i, MAGIC, sizeof MAGIC - 1)) i += (int)sizeof MAGIC - 1;
	jchar *t = malloc((size_t)(n + 1) * sizeof(jchar));
	while (i < n) { /* UTF-8 to UTF-16; '\r\n' and '\r' become '\n' */
		unsigned c = b[i++], extra = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
		if (extra) c &= 0x3F >> extra;
		for (; extra && i < n && (b[i] & 0xC0) == 0x80; extra--) c = (c << 6) | (b[i++] & 0x3F);
		if (c == '\r') { if (i < n && b[i] == '\n') continue; c = '\n'; }
		if (c >= 0x10000) { c -= 0x10000; t[k++] = (jchar)(0xD800 + (c >> 10)); t[k++] = (jchar)(0xDC00 + (c & 0x3FF)); }
		else t[k++] = (jchar)c;
	}
	free(b);
	if (d->ed && d->m_clear) (*env)->CallVoidMethod(env, d->ed, d->m_clear);
	d->n = 0; d->caret = 0; d->tlo = d->thi = -1;
	rep(d, 0, 0, t, k);
	free(t);
	rewrite(d, -1); /* sums, dividers and hints follow the settings applied before the load */
	d->caret = d->n;
	clear_steps(d->un, &d->nun); clear_steps(d->re, &d->nre);
	d->mem = 0;
	set_name(d, env, name);
	done(d);
}

JNIEXPORT jbyteArray FN(save)(JNIEnv *env, jclass cls, jlong h, jstring name)
{
	(void)cls;
	(void)name; /* the document keeps its own name; the file holds only the text */
	DOC;
	unsigned char *o = malloc(sizeof MAGIC + (size_t)d->n * 3);
	int k = (int)sizeof MAGIC - 1;
	memcpy(o, MAGIC, (size_t)k);
	k += ctkb_utf16_to_utf8(d->t, d->n, (char *)o + k);
	jbyteArray r = (*env)->NewByteArray(env, k);
	(*env)->SetByteArrayRegion(env, r, 0, k, (jbyte *)o);
	free(o);
	return r;
}

/* ---------------------------------------------------------------- settings */

/* SETTER: the tape is analysed again; SET: a field the analysis does not read */
#define SETTER(name, type, field) JNIEXPORT void FN(name)(JNIEnv *env, jclass cls, jlong h, type v) \
	{ (void)cls; DOC; d->field = v; d->stale = true; }
#define SET(name, type, field) JNIEXPORT void FN(name)(JNIEnv *env, jclass cls, jlong h, type v) \
	{ (void)cls; DOC; d->field = v; }
#define GETTER(name, type, field) JNIEXPORT type FN(name)(JNIEnv *env, jclass cls, jlong h) \
	{ (void)cls; DOC; return (type)d->field; }
SETTER(setDecimals, jint, decimals)
SETTER(setMaxVariables, jint, maxvars)
SETTER(setShowThousandsSeparator, jboolean, showgrp)
SET(setDeleteWhitespaceOnBackspace, jboolean, delws)
SET(setDeleteDividerAndSumOnBackspace, jboolean, deldiv)
SETTER(setBracketsEnabled, jboolean, brackets)
SETTER(setDigitalGrouping, jboolean, indian)
SET(setExtendedSyntaxEnabled, jboolean, ext)
SET(setCalculatorModeEnabled, jboolean, calcmode)
SETTER(setFeed, jint, feed)
SETTER(setRoundResults, jboolean, rres)
SETTER(setRoundLines, jboolean, rlines)
SETTER(setRoundFinalSumsOnly, jboolean, rfinal)
SET(setExternalEditorNeedsSync, jboolean, sync)
SET(setMemoryUsesResult, jboolean, memres)
SET(setConfigVersion, jint, cfgver)
SET(setCalculatorModeStyle, jint, cmstyle)
SET(setCaretOnOpen, jint, caretopen)
GETTER(getDecimalSeparator, jchar, dec)
GETTER(getThousandsSeparator, jchar, grp)
GETTER(getShowThousandsSeparator, jboolean, showgrp)
GETTER(getDeleteWhitespaceOnBackspace, jboolean, delws)
GETTER(getDeleteDividerAndSumOnBackspace, jboolean, deldiv)
GETTER(getBracketsEnabled, jboolean, brackets)
GETTER(getExtendedSyntaxEnabled, jboolean, ext)
GETTER(getCalculatorModeEnabled, jboolean, calcmode)
GETTER(getFeed, jint, feed)
GETTER(getRoundResults, jboolean, rres)
GETTER(getRoundLines, jboolean, rlines)
GETTER(getRoundFinalSumsOnly, jboolean, rfinal)
GETTER(getExternalEditorNeedsSync, jboolean, sync)
GETTER(getMemoryUsesResult, jboolean, memres)
GETTER(getConfigVersion, jint, cfgver)
GETTER(getCaretOnOpen, jint, caretopen)
GETTER(getCaretPos, jint, caret)

/* new separators: the numbers already on the tape are rewritten with them */
JNIEXPORT void FN(setNewSeparators)(JNIEnv *env, jclass cls, jlong h, jchar dec, jchar grp)
{
	(void)cls;
	DOC;
	if (dec == d->dec && grp == d->grp) return;
	analyze(d);
	jchar *t = malloc((size_t)(d->n + 1) * sizeof(jchar));
	memcpy(t, d->t, (size_t)d->n * sizeof(jchar));
	for (int i = 0; i < d->n; i++) {
		if (d->sty[i] != S_Number && d->sty[i] != S_Neg && d->sty[i] != S_Bold && d->sty[i] != S_BoldNeg) continue;
		if (t[i] == d->dec) t[i] = dec; else if (t[i] == d->grp) t[i] = grp;
	}
	d->dec = dec; d->grp = grp;
	tx_begin(d, true);
	set_text(d, t, d->n);
	tx_end(d);
	free(t);
	d->stale = true;
	if (d->tlo >= 0) d->sync = true;
	done(d);
}

JNIEXPORT jstring FN(getFileName)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; return (*env)->NewStringUTF(env, d->fname); }
JNIEXPORT void FN(setFileName)(JNIEnv *env, jclass cls, jlong h, jstring s) { (void)cls; DOC; set_name(d, env, s); }

/* ---------------------------------------------------------------- calculation queries */

JNIEXPORT jboolean FN(containsErrors)(JNIEnv *env, jclass cls, jlong h)
{
	(void)cls;
	DOC;
	analyze(d);
	for (int i = 0; i < d->nln; i++) if (d->ln[i].err) return JNI_TRUE;
	return JNI_FALSE;
}

JNIEXPORT jboolean FN(isSumLine)(JNIEnv *env, jclass cls, jlong h, jint li) { (void)cls; DOC; LINE(li); return L && L->sum; }

/* a number line whose block is closed by a divider below: leaving it updates that sum */
JNIEXPORT jboolean FN(isCompleteCalculation)(JNIEnv *env, jclass cls, jlong h, jint li)
{
	(void)cls;
	DOC;
	LINE(li);
	if (!L || L->type != LT_Number || L->sum) return JNI_FALSE;
	for (int i = li + 1; i < d->nln; i++) if (d->ln[i].type == LT_Divider) return JNI_TRUE;
	return JNI_FALSE;
}

JNIEXPORT jstring FN(getCurrentResult)(JNIEnv *env, jclass cls, jlong h)
{
	(void)cls;
	DOC;
	double v;
	jchar b[80];
	return jstr(env, b, cur_result(d, &v) ? fmt_result(d, v, false, b) : 0);
}

JNIEXPORT jstring FN(getGrandTotalText)(JNIEnv *env, jclass cls, jlong h)
{
	(void)cls;
	DOC;
	analyze(d);
	jchar b[80];
	return jstr(env, b, d->hasgrand ? fmt_result(d, d->grand, true, b) : 0);
}

/* recalculates: the line's own number is formatted, sums, dividers and hints are rewritten */
JNIEXPORT void FN(reCalc)(JNIEnv *env, jclass cls, jlong h, jint li)
{
	(void)cls;
	DOC;
	tx_begin(d, true);
	rewrite(d, li);
	rewrite(d, -1);
	tx_end(d);
	done(d);
}

JNIEXPORT void FN(formatLine)(JNIEnv *env, jclass cls, jlong h, jint li, jboolean flag)
{
	(void)cls; (void)flag;
	DOC;
	tx_begin(d, true);
	rewrite(d, li);
	tx_end(d);
	done(d);
}

/* bracket spans are derived from the text on every query, so there is nothing to refresh */
JNIEXPORT void FN(refreshBracketHints)(JNIEnv *env, jclass cls, jlong h, jint li) { (void)env; (void)cls; (void)h; (void)li; }

JNIEXPORT jstring FN(getLineNumberText)(JNIEnv *env, jclass cls, jlong h, jint li)
{
	(void)cls;
	DOC;
	LINE(li);
	jchar b[80];
	if (!L || L->err || !(L->hasres || (L->type == LT_VarDef && isfinite(L->res)))) return NULL;
	return jstr(env, b, fmt_result(d, L->res, L->sum, b));
}

JNIEXPORT jint FN(getLineCount)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; analyze(d); return d->nln; }
JNIEXPORT jint FN(getLineType)(JNIEnv *env, jclass cls, jlong h, jint li) { (void)cls; DOC; LINE(li); return L ? L->type : LT_Unknown; }
JNIEXPORT jint FN(getLineError)(JNIEnv *env, jclass cls, jlong h, jint li) { (void)cls; DOC; LINE(li); return L ? L->err : E_None; }
JNIEXPORT jint FN(getLineSize)(JNIEnv *env, jclass cls, jlong h, jint li) { (void)cls; DOC; LINE(li); return L ? L->len : 0; }
JNIEXPORT jboolean FN(getLineContainsComment)(JNIEnv *env, jclass cls, jlong h, jint li) { (void)cls; DOC; LINE(li); return L && L->cstart >= 0; }

JNIEXPORT jintArray FN(getLineCommentRange)(JNIEnv *env, jclass cls, jlong h, jint li)
{
	(void)cls;
	DOC;
	LINE(li);
	if (!L || L->cstart < 0) return NULL;
	jint v[2] = { L->cstart, L->cend };
	jintArray r = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, r, 0, 2, v);
	return r;
}

JNIEXPORT jintArray FN(getBracketSpans)(JNIEnv *env, jclass cls, jlong h, jint first, jint last)
{
	(void)cls;
	DOC;
	analyze(d);
	jint *v = malloc((size_t)(d->nsp * 5 + 1) * sizeof(jint));
	int k = 0;
	for (int i = 0; i < d->nsp; i++) {
		Span *s = &d->sp[i];
		int lo = s->open >= 0 ? s->open : s->close;
		if (s->end < first || lo > last) continue;
		v[k++] = s->open; v[k++] = s->close; v[k++] = s->end; v[k++] = s->depth; v[k++] = s->state;
	}
	jintArray r = (*env)->NewIntArray(env, k);
	(*env)->SetIntArrayRegion(env, r, 0, k, v);
	free(v);
	return r;
}

/* ---------------------------------------------------------------- text, styles, markup */

JNIEXPORT jstring FN(getText)(JNIEnv *env, jclass cls, jlong h, jstring nl)
{
	(void)cls;
	DOC;
	jchar *sep;
	int sn = ctkb_chars(env, nl, &sep);
	if (sn == 1 && sep[0] == '\n') { free(sep); return jstr(env, d->t, d->n); }
	int lines = 0;
	for (int i = 0; i < d->n; i++) lines += d->t[i] == '\n';
	jchar *o = malloc((size_t)(d->n + lines * sn + 1) * sizeof(jchar));
	int k = 0;
	for (int i = 0; i < d->n; i++) {
		if (d->t[i] == '\n') { memcpy(o + k, sep, (size_t)sn * sizeof(jchar)); k += sn; }
		else o[k++] = d->t[i];
	}
	jstring r = jstr(env, o, k);
	free(o); free(sep);
	return r;
}

JNIEXPORT jcharArray FN(getTextStyle)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; analyze(d); return runs(env, d->sty, d->n); }
JNIEXPORT jcharArray FN(getTextMarkup)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; analyze(d); return runs(env, d->mk, d->n); }

JNIEXPORT jcharArray FN(getMarkupForRange)(JNIEnv *env, jclass cls, jlong h, jint from, jint len)
{
	(void)cls;
	DOC;
	analyze(d);
	if (from < 0) from = 0;
	if (from > d->n) from = d->n;
	if (len > d->n - from) len = d->n - from;
	return runs(env, d->mk + from, len < 0 ? 0 : len);
}

JNIEXPORT jcharArray FN(getLineTextStyle)(JNIEnv *env, jclass cls, jlong h, jint li)
{
	(void)cls;
	DOC;
	LINE(li);
	return L ? runs(env, d->sty + L->start, L->len) : NULL;
}

static void html_char(char **o, int *k, int *cap, jchar c)
{
	*o = grow(*o, cap, *k + 8, 1);
	if (c == '<') *k += sprintf(*o + *k, "&lt;");
	else if (c == '>') *k += sprintf(*o + *k, "&gt;");
	else if (c == '&') *k += sprintf(*o + *k, "&amp;");
	else *k += ctkb_put_utf8(*o + *k, c); /* one unit at a time: a surrogate stays 3 bytes (modified UTF-8) */
}
static void cat(char **o, int *k, int *cap, const char *s)
{
	int n = (int)strlen(s);
	*o = grow(*o, cap, *k + n + 1, 1);
	memcpy(*o + *k, s, (size_t)n);
	*k += n;
}

/* the tape as an HTML fragment; Java fills the five {{color-...}} placeholders */
JNIEXPORT jstring FN(getHtmlText)(JNIEnv *env, jclass cls, jlong h)
{
	(void)cls;
	DOC;
	analyze(d);
	static const char *col[] = { NULL, "{{color-comment}}", NULL, "{{color-negative}}", NULL, "{{color-negative}}",
		"{{color-variable}}", "{{color-variable}}", NULL, "{{color-percenthint}}" };
	char *o = NULL;
	int k = 0, cap = 0;
	cat(&o, &k, &cap, "<div style=\"font-family:monospace;white-space:pre;color:{{color-body}}\">");
	for (int i = 0; i < d->n;) {
		if (d->t[i] == '\n') { cat(&o, &k, &cap, "<br>\n"); i++; continue; }
		int st = d->sty[i], b = i;
		while (b < d->n && d->t[b] != '\n' && d->sty[b] == st) b++;
		char open[80];
		snprintf(open, sizeof open, "<span style=\"%s%s%s%s\">", col[st] ? "color:" : "", col[st] ? col[st] : "",
			col[st] ? ";" : "", (st == S_Bold || st == S_BoldNeg) ? "font-weight:bold" : "");
		cat(&o, &k, &cap, open);
		for (; i < b; i++) html_char(&o, &k, &cap, d->t[i]);
		cat(&o, &k, &cap, "</span>");
	}
	cat(&o, &k, &cap, "</div>");
	o[k] = 0;
	jstring r = (*env)->NewStringUTF(env, o);
	free(o);
	return r;
}

JNIEXPORT jstring FN(getRtfText)(JNIEnv *env, jclass cls, jlong h, jint indent)
{
	(void)cls;
	DOC;
	char *o = NULL, b[96];
	int k = 0, cap = 0;
	snprintf(b, sizeof b, "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fmodern Courier New;}}\\f0\\li%d ", indent);
	cat(&o, &k, &cap, b);
	for (int i = 0; i < d->n; i++) {
		jchar c = d->t[i];
		if (c == '\n') snprintf(b, sizeof b, "\\par\n");
		else if (c == '\\' || c == '{' || c == '}') snprintf(b, sizeof b, "\\%c", (char)c);
		else if (c < 0x80) snprintf(b, sizeof b, "%c", (char)c);
		else snprintf(b, sizeof b, "\\u%d?", (int)(short)c);
		cat(&o, &k, &cap, b);
	}
	cat(&o, &k, &cap, "}");
	o[k] = 0;
	jstring r = (*env)->NewStringUTF(env, o);
	free(o);
	return r;
}

/* the scratchpad's own text (all lines) or compact (no empty lines; as table rows for markdown) */
static jstring text_lines(JNIEnv *env, Doc *d, bool compact, bool md)
{
	analyze(d);
	jchar *o = malloc((size_t)(d->n * 2 + 8 * d->nln + 1) * sizeof(jchar));
	int k = 0;
	for (int li = 0; li < d->nln; li++) {
		Line *L = &d->ln[li];
		if (compact && L->type == LT_Empty) continue;
		if (md) { o[k++] = '|'; o[k++] = ' '; }
		memcpy(o + k, d->t + L->start, (size_t)L->len * sizeof(jchar)); k += L->len;
		if (md) { o[k++] = ' '; o[k++] = '|'; }
		o[k++] = '\n';
	}
	if (k && !md) k--;
	jstring r = jstr(env, o, k);
	free(o);
	return r;
}
JNIEXPORT jstring FN(getScratchpadText)(JNIEnv *env, jclass cls, jlong h, jstring lang, jint idx)
{
	(void)cls; (void)lang; (void)idx;
	DOC;
	return text_lines(env, d, false, false);
}
JNIEXPORT jstring FN(getScratchpadCompactText)(JNIEnv *env, jclass cls, jlong h, jstring lang, jint idx, jboolean inl, jboolean md)
{
	(void)cls; (void)lang; (void)idx; (void)inl;
	DOC;
	return text_lines(env, d, true, md);
}

/* ---------------------------------------------------------------- undo / redo */

JNIEXPORT void FN(beginUndoTransaction)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; tx_begin(d, false); }
JNIEXPORT void FN(beginUndoTransactionMergingIntoPrevious)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; tx_begin(d, true); }
JNIEXPORT void FN(endUndoTransaction)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; tx_end(d); done(d); }
JNIEXPORT void FN(clearUndoTransactions)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; clear_steps(d->un, &d->nun); clear_steps(d->re, &d->nre); }
JNIEXPORT jboolean FN(canUndo)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; return d->nun > 0; }
JNIEXPORT jboolean FN(canRedo)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; return d->nre > 0; }

static void undo_redo(Doc *d, Step **from, int *nfrom, Step **to, int *nto, int *capto, bool undo)
{
	if (!*nfrom || d->depth) return;
	Step s = (*from)[--*nfrom];
	Snap *target = undo ? &s.before : &s.after;
	set_text(d, target->s, target->n);
	d->caret = target->caret <= d->n ? target->caret : d->n;
	push(to, nto, capto, s);
	d->sync = true;
	done(d);
}
JNIEXPORT void FN(undo)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; undo_redo(d, &d->un, &d->nun, &d->re, &d->nre, &d->capre, true); }
JNIEXPORT void FN(redo)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; undo_redo(d, &d->re, &d->nre, &d->un, &d->nun, &d->capun, false); }

JNIEXPORT void FN(replaceLastUndoTransactionWithSnapshot)(JNIEnv *env, jclass cls, jlong h, jstring js)
{
	(void)cls;
	DOC;
	Snap s;
	s.n = ctkb_chars(env, js, &s.s);
	s.caret = d->caret < s.n ? d->caret : s.n;
	if (d->nun) { free(d->un[d->nun - 1].before.s); d->un[d->nun - 1].before = s; }
	else push(&d->un, &d->nun, &d->capun, (Step){ s, snap(d) });
}

/* ---------------------------------------------------------------- caret and editing */

JNIEXPORT jint FN(getCaretLineIndex)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; return caret_line(d); }

JNIEXPORT jboolean FN(setCaretPos)(JNIEnv *env, jclass cls, jlong h, jint pos, jboolean flag)
{
	(void)cls; (void)flag;
	DOC;
	d->caret = pos < 0 ? 0 : pos > d->n ? d->n : pos;
	return d->caret == pos;
}

static void move_line(Doc *d, int delta)
{
	int li = caret_line(d), to = li + delta;
	if (to < 0 || to >= d->nln) return;
	int col = d->caret - d->ln[li].start;
	d->caret = d->ln[to].start + (col < d->ln[to].len ? col : d->ln[to].len);
}
JNIEXPORT void FN(caretMoveLeft)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; if (d->caret > 0) d->caret--; }
JNIEXPORT void FN(caretMoveRight)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; if (d->caret < d->n) d->caret++; }
JNIEXPORT void FN(caretMoveUp)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; move_line(d, -1); }
JNIEXPORT void FN(caretMoveDown)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; move_line(d, 1); }
JNIEXPORT void FN(caretMoveLineStart)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; d->caret = d->ln[caret_line(d)].start; }
JNIEXPORT void FN(caretMoveLineEnd)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; Line *L = &d->ln[caret_line(d)]; d->caret = L->start + L->len; }
JNIEXPORT void FN(setSelectionByPosAndLength)(JNIEnv *env, jclass cls, jlong h, jint pos, jint len)
{
	(void)cls;
	DOC;
	(void)len; /* the selection itself lives in the Java editor */
	d->caret = pos < 0 ? 0 : pos > d->n ? d->n : pos;
}

/* the sum number and a percent hint belong to the engine: no typing into them */
static bool can_modify(Doc *d, const jchar *s, int n)
{
	LINE(caret_line(d));
	if (L->sum && L->numpos >= 0 && d->caret < L->numpos + L->numlen) return n > 0 && s[0] == '\n' && d->caret == L->start;
	if (L->hint >= 0 && d->caret > L->hint) return n > 0 && s[0] == '\n' && d->caret == L->start + L->len;
	return true;
}

static void backspace(Doc *d)
{
	if (d->caret == 0) return;
	int li = caret_line(d), a = d->caret - 1;
	Line *L = &d->ln[li];
	if (d->deldiv && (L->sum || (L->type == LT_Divider && li + 1 < d->nln && d->ln[li + 1].sum))) {
		Line *D = L->sum ? &d->ln[li - 1] : L, *S = L->sum ? L : &d->ln[li + 1];
		int from = D->start > 0 ? D->start - 1 : D->start, to = S->start + S->len;
		if (from == D->start && to < d->n) to++;
		rep(d, from, to - from, NULL, 0);
		d->caret = from;
		return;
	}
	if (d->delws && is_ws(d->t[a])) while (a > L->start && is_ws(d->t[a - 1])) a--;
	rep(d, a, d->caret - a, NULL, 0);
	d->caret = a;
}

static void insert_at_caret(Doc *d, const jchar *s, int n, bool literal)
{
	jchar *b = malloc((size_t)(n + 2) * sizeof(jchar));
	int k = 0;
	for (int i = 0; i < n; i++) {
		if (s[i] == '\b' || s[i] == 0x18) {
			if (k) k--; else if (d->caret > 0 && s[i] == '\b') backspace(d); else if (d->caret < d->n) rep(d, d->caret, 1, NULL, 0);
		} else if (s[i] != '\r') b[k++] = s[i];
	}
	/* an operator or '=' typed right behind the value at the end of a number line starts a new line */
	if (!literal && k == 1 && (op_of(b[0]) || b[0] == '=')) {
		int li = caret_line(d);
		Line *L = line_at(d, li);
		jchar prev = d->caret > 0 ? d->t[d->caret - 1] : 0;
		if (L->type == LT_Number && !L->err && L->hasres && d->caret == L->start + L->len && L->cstart < 0 && L->hint < 0
			&& (is_dig(prev) || prev == ')' || prev == '%')) {
			b[1] = b[0]; b[0] = '\n'; k = 2;
			rewrite(d, li);
		}
	}
	int at = d->caret;
	rep(d, at, 0, b, k);
	d->caret = at + k;
	free(b);
}

/* One undo step inserting the text at the caret; literal keeps an operator inside the line. */
static void insert_text(JNIEnv *env, jlong h, jstring js, bool literal)
{
	DOC;
	jchar *s;
	int n = ctkb_chars(env, js, &s);
	tx_begin(d, false);
	insert_at_caret(d, s, n, literal);
	tx_end(d);
	free(s);
	done(d);
}

JNIEXPORT void FN(insertTextAtCurrentPosition)(JNIEnv *env, jclass cls, jlong h, jstring js, jboolean flag)
{
	(void)cls; (void)flag;
	insert_text(env, h, js, false);
}

JNIEXPORT void FN(insertOperatorAsText)(JNIEnv *env, jclass cls, jlong h, jstring js)
{
	(void)cls;
	insert_text(env, h, js, true);
}

JNIEXPORT jboolean FN(canModifyTextAtCurrentPosition)(JNIEnv *env, jclass cls, jlong h, jstring js)
{
	(void)cls;
	DOC;
	jchar *s;
	int n = ctkb_chars(env, js, &s);
	bool r = can_modify(d, s, n);
	free(s);
	return r;
}

JNIEXPORT void FN(deleteText)(JNIEnv *env, jclass cls, jlong h, jint start, jint count)
{
	(void)cls;
	DOC;
	if (start < 0) start = 0;
	if (start > d->n) start = d->n;
	if (count > d->n - start) count = d->n - start;
	if (count <= 0) return;
	tx_begin(d, false);
	rep(d, start, count, NULL, 0);
	d->caret = start;
	tx_end(d);
	done(d);
}

JNIEXPORT void FN(setText)(JNIEnv *env, jclass cls, jlong h, jstring js)
{
	(void)cls;
	DOC;
	jchar *s;
	int n = ctkb_chars(env, js, &s), k = 0;
	for (int i = 0; i < n; i++) if (s[i] != '\r') s[k++] = s[i];
	tx_begin(d, false);
	set_text(d, s, k);
	d->caret = d->n;
	tx_end(d);
	free(s);
	done(d);
}

/* ---------------------------------------------------------------- memory */

JNIEXPORT jstring FN(getCurrentMemoryValue)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; jchar b[80]; return jstr(env, b, fmt_result(d, d->mem, false, b)); }
JNIEXPORT void FN(clearMemory)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; d->mem = 0; }

/* the value M+ / M- take: the result at the caret, or the caret line's own number */
static bool mem_operand(Doc *d, double *v)
{
	if (d->memres) return cur_result(d, v);
	LINE(caret_line(d));
	if (L->numpos < 0 || L->err || L->sum) return cur_result(d, v);
	*v = L->litval;
	return true;
}
JNIEXPORT void FN(addMemoryValue)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; double v; if (mem_operand(d, &v)) d->mem += v; }
JNIEXPORT void FN(subtractMemoryValue)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; double v; if (mem_operand(d, &v)) d->mem -= v; }
static jstring mem_hint(JNIEnv *env, Doc *d)
{
	double v;
	jchar b[80];
	return jstr(env, b, mem_operand(d, &v) ? fmt_result(d, v, false, b) : 0);
}
JNIEXPORT jstring FN(getAddMemoryHint)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; return mem_hint(env, d); }
JNIEXPORT jstring FN(getSubtractMemoryHint)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; return mem_hint(env, d); }

/* ---------------------------------------------------------------- variables */

static Var *var_by_jname(Doc *d, JNIEnv *env, jstring js)
{
	jchar *s;
	int n = ctkb_chars(env, js, &s);
	analyze(d);
	Var *v = var_find(d, s, n);
	free(s);
	return v;
}

JNIEXPORT jboolean FN(isValidVariableName)(JNIEnv *env, jclass cls, jlong h, jstring js)
{
	(void)cls;
	DOC;
	(void)d;
	jchar *s;
	int n = ctkb_chars(env, js, &s);
	bool ok = n > 0 && n < 32 && is_alpha(s[0]) && !reserved(s, n);
	for (int i = 0; i < n; i++) ok = ok && (is_alpha(s[i]) || is_dig(s[i]));
	free(s);
	return ok;
}
JNIEXPORT jint FN(getVariableCount)(JNIEnv *env, jclass cls, jlong h) { (void)cls; DOC; analyze(d); return d->nvar; }
JNIEXPORT jstring FN(getVariableNameByIndex)(JNIEnv *env, jclass cls, jlong h, jint i)
{
	(void)cls;
	DOC;
	analyze(d);
	return i >= 0 && i < d->nvar ? jstr(env, d->var[i].name, d->var[i].nlen) : NULL;
}
JNIEXPORT jstring FN(getVariableValueByName)(JNIEnv *env, jclass cls, jlong h, jstring js)
{
	(void)cls;
	DOC;
	Var *v = var_by_jname(d, env, js);
	jchar b[80];
	return v ? jstr(env, b, v->ok ? fmt_result(d, v->v, false, b) : 0) : NULL;
}
JNIEXPORT jint FN(getVariableDefinedInLine)(JNIEnv *env, jclass cls, jlong h, jstring js) { (void)cls; DOC; Var *v = var_by_jname(d, env, js); return v ? v->line : -1; }
JNIEXPORT jint FN(getVariableShortcut)(JNIEnv *env, jclass cls, jlong h, jstring js) { (void)cls; DOC; Var *v = var_by_jname(d, env, js); return v ? (int)(v - d->var) + 1 : 0; }
JNIEXPORT jint FN(getVariableEditCaretOffset)(JNIEnv *env, jclass cls, jlong h, jstring js) { (void)cls; DOC; Var *v = var_by_jname(d, env, js); return v ? v->editoff : 0; }

/* removes the definition line, or the "= name" behind a value */
JNIEXPORT void FN(deleteVariable)(JNIEnv *env, jclass cls, jlong h, jstring js, jboolean events)
{
	(void)cls; (void)events;
	DOC;
	Var *v = var_by_jname(d, env, js);
	if (!v) return;
	int a = v->delstart, b = v->delend;
	if (v->def) { if (b < d->n) b++; else if (a > 0) a--; }
	else while (a > 0 && is_ws(d->t[a - 1])) a--;
	tx_begin(d, false);
	rep(d, a, b - a, NULL, 0);
	tx_end(d);
	done(d);
}
