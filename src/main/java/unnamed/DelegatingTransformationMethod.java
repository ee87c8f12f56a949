/*
 * Passes text through the optional wrapped TransformationMethod. Once the TextTransformer
 * singleton reports load state 1, it then runs that result through process over the whole length.
 * Focus changes go only to the wrapped method.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class DelegatingTransformationMethod implements TransformationMethod {
    public final TransformationMethod delegate;

    public DelegatingTransformationMethod(TransformationMethod transformationMethod){
        delegate = transformationMethod;
    }

    public final CharSequence getTransformation(CharSequence charSequence, View view){
        // In layout editor preview the text comes back untouched, skipping both the wrapped method
        // and the transformer.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = delegate;
        if (transformationMethod != null) {
            charSequence = transformationMethod.getTransformation(charSequence, view);
        }
        // The null check covers a wrapped method that returned null; otherwise process spans 0 to
        // the full transformed length.
        if ((charSequence != null) && (TextTransformer.get().getLoadState() == 1)) {
            TextTransformer textTransformer = TextTransformer.get();
            return textTransformer.process(charSequence, 0, charSequence.length());
        }
        return charSequence;
    }

    public final void onFocusChanged(View view, CharSequence charSequence, boolean b, int i, Rect rect) {
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, charSequence, b, i, rect);
        }
    }
}
