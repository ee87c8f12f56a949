/*
 * Reads one size-bounded layout variant from XML attributes and later tests a size against its
 * bounds. The constructor walks each attribute index present in the styled attributes. Index 0 is
 * a resource id; when that resource is a layout, the constructor inflates it as a
 * ConstraintLayout, passes it to a new constraintSet instance and keeps that instance. Indices 1
 * to 4 fill the max height, min height, max width and min width dimensions. After that, matches
 * takes a candidate width and height, and any bound the XML never set puts no limit on it.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConstraintLayoutState {
   /**
    * NaN marks a bound the XML did not set. matches skips every bound that is still NaN, so a
    * variant with no bounds matches any size.
    */
   public float minWidth = Float.NaN;
   public float minHeight = Float.NaN;
   public float maxWidth = Float.NaN;
   public float maxHeight = Float.NaN;
   public int layoutId = -1;
   public androidx.constraintlayout.widget.d constraintSet;

   public ConstraintLayoutState(Context context, XmlResourceParser parser) {
      TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), Styleables.variant);
      int n = array.getIndexCount();

      for(int i = 0; i < n; ++i) {
         int index = array.getIndex(i);
         if (index == 0) {
            this.layoutId = array.getResourceId(index, this.layoutId);
            String type = context.getResources().getResourceTypeName(this.layoutId);
            context.getResources().getResourceName(this.layoutId);
            // Only layout resources are inflated. For any other resource type, layoutId still
            // keeps the id but constraintSet stays null.
            if ("layout".equals(type)) {
               androidx.constraintlayout.widget.d cSet = new androidx.constraintlayout.widget.d();
               cSet.e((ConstraintLayout)LayoutInflater.from(context).inflate(this.layoutId, (ViewGroup)null));
               this.constraintSet = cSet;
            }
         } else if (index == 1) {
            this.maxHeight = array.getDimension(index, this.maxHeight);
         } else if (index == 2) {
            this.minHeight = array.getDimension(index, this.minHeight);
         } else if (index == 3) {
            this.maxWidth = array.getDimension(index, this.maxWidth);
         } else if (index == 4) {
            this.minWidth = array.getDimension(index, this.minWidth);
         } else {
            Log.v("ConstraintLayoutStates", "Unknown tag");
         }
      }

      array.recycle();
   }

   /**
    * Bounds are inclusive. Example: with minWidth 600 and every other bound NaN, matches(480, 800)
    * returns false at the first test, while matches(600, 300) and matches(720, 300) fall through
    * to true.
    */
   public final boolean matches(float width, float height) {
      if (!Float.isNaN(this.minWidth) && width < this.minWidth) {
         return false;
      } else if (!Float.isNaN(this.minHeight) && height < this.minHeight) {
         return false;
      } else if (!Float.isNaN(this.maxWidth) && width > this.maxWidth) {
         return false;
      } else {
         return !Float.isNaN(this.maxHeight) && height > this.maxHeight ? false : true;
      }
   }
}
