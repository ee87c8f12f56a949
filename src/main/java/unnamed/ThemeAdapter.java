/*
 * Adapter that shows one cell per theme: a preview image rendered from a theme tile SVG above a
 * label. The image is left out when no tile is available. Cells are recycled, and each bind
 * rebuilds the preview, label text and selection border. The preview's height follows the SVG
 * viewBox aspect ratio at a fixed 132 dp width. Labels of favorite themes are shown as they are
 * and all others pass through decorateTitle. The selected position gets a 2 dp accent-colored
 * rounded border.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.jni.CalcTapeThemes;

import java.util.HashSet;

public final class ThemeAdapter extends BaseAdapter
{
    public final Context context;
    public final String[] themeNames;
    public final CharSequence[] themeLabels;
    /**
     * Mutable, and compared with the position on each bind, so a change shows only in cells bound
     * after it.
     */
    public int selectedIndex;
    public final boolean dark;
    /**
     * Raw set of theme names that are checked before a label is decorated.
     */
    public final HashSet favorites;

    public ThemeAdapter( Context context, String[] themeNames, CharSequence[] themeLabels,
                         int selectedIndex, boolean dark, HashSet favorites )
    {
        this.context = context;
        this.themeNames = themeNames;
        this.themeLabels = themeLabels;
        this.selectedIndex = selectedIndex;
        this.dark = dark;
        this.favorites = favorites;
    }

    @Override
    public final int getCount()
    {
        // Mismatched arrays are cut to the shorter one: 10 names and 9 labels give 9 cells.
        return Math.min( themeNames.length, themeLabels.length );
    }

    @Override
    public final Object getItem( int position )
    {
        return themeNames[position];
    }

    @Override
    public final long getItemId( int position )
    {
        return position;
    }

    @Override
    public final View getView( int position, View convertView, ViewGroup parent )
    {
        LinearLayout layout;
        // Any recycled LinearLayout is reused on the assumption that child 0 is the image and
        // child 1 the label, as built below.
        if ( convertView instanceof LinearLayout )
        {
            layout = (LinearLayout) convertView;
        }
        else
        {
            layout = new LinearLayout( context );
            layout.setOrientation( LinearLayout.VERTICAL );
            layout.setGravity( Gravity.CENTER_HORIZONTAL );
            int pad = ColorUtilsBase.dpToPx( context, 6 );
            layout.setPadding( pad, pad, pad, pad );

            ImageView preview = new ImageView( context );
            preview.setAdjustViewBounds( true );
            LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT );
            preview.setLayoutParams( previewParams );
            layout.addView( preview );

            TextView label = new TextView( context );
            label.setGravity( Gravity.CENTER_HORIZONTAL );
            label.setMaxLines( 2 );
            int labelPad = ColorUtilsBase.dpToPx( context, 4 );
            label.setPadding( 0, labelPad, 0, 0 );
            layout.addView( label );
        }

        ImageView preview = (ImageView) layout.getChildAt( 0 );
        int cellWidth = ColorUtilsBase.dpToPx( context, 132 );

        // Render theme tile SVG as bitmap
        Drawable drawable = null;
        String tileSvg = null;
        // isTablet is false only when the orientation type is 2 and the landscape layout is not
        // "Keyboard-Bottom Layout"; in every other case it is true.
        boolean isTablet = ! ( CalcTapeApp.getOrientationType() == 2
                && ! ViewUtils.getLandscapeLayout().equals( "Keyboard-Bottom Layout" ) );

        // Any Throwable from the native call is swallowed, which leaves tileSvg null and the
        // preview hidden.
        if ( LanguageList.isAvailable() )
        {
            try
            {
                tileSvg = CalcTapeThemes.getThemeTileSvg( themeNames[position], dark, isTablet );
            }
            catch ( Throwable t )
            {
                t.toString();
            }
        }

        if ( tileSvg != null && ! tileSvg.isEmpty() && cellWidth > 0 )
        {
            // Compute dimensions from SVG viewBox aspect ratio
            SvgSize dims = SvgBitmapRenderer.parseViewBox( tileSvg );
            // Example: a viewBox of 300 by 200 gives aspect 1.5. A cell width of 396 px then gives
            // height 264. A zero viewBox height falls back to a square tile.
            float aspect = dims.height > 0.0f ? dims.width / dims.height : 1.0f;
            // An aspect of 0 or less yields height 0, so no bitmap is rendered.
            int height = aspect > 0.0f ? Math.round( cellWidth / aspect ) : 0;

            if ( height > 0 )
            {
                Bitmap bitmap = SvgBitmapRenderer.renderToBitmap( cellWidth, height, tileSvg );
                if ( bitmap != null )
                {
                    drawable = new BitmapDrawable( context.getResources(), bitmap );
                    drawable.setBounds( 0, 0, cellWidth, height );
                }
            }
        }

        // Setting null clears any image left on a recycled view, and GONE collapses its space.
        preview.setImageDrawable( drawable );
        preview.setVisibility( drawable != null ? View.VISIBLE : View.GONE );

        TextView label = (TextView) layout.getChildAt( 1 );
        // Favorites keep their label as is; other labels are decorated
        label.setText( position >= 0 && position < themeNames.length
                        && favorites.contains( themeNames[position] )
                ? themeLabels[position]
                : CalcTapeApp.decorateTitle( themeLabels[position] ) );

        // Selection border
        boolean selected = position == selectedIndex;
        // An accent color of 0 means it is unset, and gray takes its place.
        int accentColor = ThemeColors.accentColor;
        if ( accentColor == 0 )
        {
            accentColor = Color.GRAY;
        }
        GradientDrawable border = new GradientDrawable();
        border.setShape( GradientDrawable.RECTANGLE );
        border.setCornerRadius( ColorUtilsBase.dpToPx( context, 10 ) );
        border.setColor( Color.TRANSPARENT );
        // Unselected cells get the same 2 dp stroke in transparent, so only the color differs
        // between states.
        border.setStroke( ColorUtilsBase.dpToPx( context, 2 ),
                selected ? accentColor : Color.TRANSPARENT );
        layout.setBackground( border );
        // The activated state mirrors selection for any state-based styling of the cell.
        layout.setActivated( selected );

        // The content description always uses the undecorated label.
        layout.setContentDescription( themeLabels[position] );

        return layout;
    }
}
