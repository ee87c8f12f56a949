/*
 * One Parcelable creator serves four saved-state types, chosen by the type byte: 0 expects an
 * empty AbsSavedState, 1 builds ExtendableSavedState, 2 builds Fragment.SavedState and every other
 * value builds ParcelableSparseArray. The one-argument createFromParcel behaves like the
 * class-loader overload with a null loader, and newArray makes an array of the matching type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.fragment.app.Fragment;

import com.google.android.material.internal.ParcelableSparseArray;
import com.google.android.material.stateful.ExtendableSavedState;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {

    public final byte type;

    public SavedStateCreator(byte b) {
        this.type = b;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Object obj;
        switch (this.type) {
            case 0:
                // Type 0 reads a nested parcelable and requires it to be null, returning
                // AbsSavedState.d; otherwise the helper is called, and null is returned if it
                // comes back.
                if (parcel.readParcelable(null) != null) {
                    ThrowHelper.throwIllegalState("superState must be null");
                    obj = null;
                } else {
                    obj = AbsSavedState.d;
                }
                return obj;
            case 1:
                return new ExtendableSavedState(parcel, null);
            case 2:
                return new Fragment.SavedState(parcel, null);
            default:
                return new ParcelableSparseArray(parcel, null);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        Object savedState;
        switch (this.type) {
            case 0:
                if (parcel.readParcelable(classLoader) != null) {
                    ThrowHelper.throwIllegalState("superState must be null");
                    savedState = null;
                } else {
                    savedState = AbsSavedState.d;
                }
                return savedState;
            case 1:
                return new ExtendableSavedState(parcel, classLoader);
            case 2:
                return new Fragment.SavedState(parcel, classLoader);
            default:
                return new ParcelableSparseArray(parcel, classLoader);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        // Each branch mirrors createFromParcel, so for a given byte the created objects and the
        // arrays share one type.
        switch (this.type) {
            case 0:
                return new AbsSavedState[i];
            case 1:
                return new ExtendableSavedState[i];
            case 2:
                return new Fragment.SavedState[i];
            default:
                return new ParcelableSparseArray[i];
        }
    }
}
