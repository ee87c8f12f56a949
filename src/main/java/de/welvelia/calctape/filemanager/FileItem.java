/*
 * A row in the file manager list that shows one tape file: its title, its last-modified date and
 * time, and an optional scratchpad icon. Callers bind data with setFilename and
 * setLastModifiedDate, which also store the reference and date in public fields that the getters
 * return. They change the row's look with setHighlighted, setIsScratchPad and setReadOnly. Every
 * setter looks up its child views by id on each call, so the inflated layout must contain them.
 * The highlight, scratchpad and read-only setters skip missing views, while setFilename and
 * setLastModifiedDate do not check for null.
 */
package de.welvelia.calctape.filemanager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;

import java.text.DateFormat;
import java.util.Date;

import unnamed.KeyboardHelper;
import unnamed.TapeFileRef;

public class FileItem extends RelativeLayout {

    public TapeFileRef filePath;
    public Date lastModified;

    public FileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TapeFileRef getFilePath() {
        return filePath;
    }

    public Date getLastModified() {
        return lastModified;
    }

    /**
     * Sets the filename for the specified file.
     * @param tapeFileRef The file item
     */
    public void setFilename(TapeFileRef tapeFileRef) {
        TextView primaryText = this.findViewById(R.id.FileManagerItemPrimary);
        primaryText.setText(tapeFileRef.getTitle());

        this.filePath = tapeFileRef;
    }

    /**
     * Sets the item highlighted. A highlighted item is drawn in the accent color with a highlighted background.
     * @param value set true for highlight
     */
    public void setHighlighted(boolean value) {
        TextView primaryTextLabel = this.findViewById(R.id.FileManagerItemPrimary);
        TextView secondaryTextLabel = this.findViewById(R.id.FileManagerItemSecondary);
        // The accent color is resolved against the current activity if one is set, otherwise
        // against CalcTapeApp.getUiContext().
        Context currentActivityContext = CalcTapeApp.currentActivity;
        Context resolveColContext = currentActivityContext != null ? currentActivityContext : CalcTapeApp.getUiContext();
        final int textColor = KeyboardHelper.resolveThemeColor(resolveColContext, R.attr.accentColor);
        if (value) {
            setBackgroundResource(R.drawable.file_item_highlighted_border);
            if (primaryTextLabel != null) {
                primaryTextLabel.setTextColor(textColor);
            }
            if (secondaryTextLabel != null) {
                secondaryTextLabel.setTextColor(textColor);
            }
        } else {
            // Clearing the background removes the highlight border. Each label is reset to the
            // theme's primary or secondary text color, resolved with the same
            // activity-or-UI-context fallback.
            setBackground(null);
            if (primaryTextLabel != null) {
                Context currentActivityAgainContext = CalcTapeApp.currentActivity;
                Context resolveColAgainContext = currentActivityAgainContext != null ? currentActivityAgainContext : CalcTapeApp.getUiContext();
                primaryTextLabel.setTextColor(KeyboardHelper.resolveThemeColor(resolveColAgainContext, android.R.attr.textColorPrimary));
            }
            if (secondaryTextLabel != null) {
                Context currentActivitySecondaryContext = CalcTapeApp.currentActivity;
                Context resolveColSecondaryContext = currentActivitySecondaryContext != null ? currentActivitySecondaryContext : CalcTapeApp.getUiContext();
                secondaryTextLabel.setTextColor(KeyboardHelper.resolveThemeColor(resolveColSecondaryContext, android.R.attr.textColorSecondary));
            }
        }
    }

    /**
     * Highlights this file item to be the current scratchpad.
     * @param value True if this file is the scratchpad.
     */
    public void setIsScratchPad(boolean value) {
        ImageView imageView = this.findViewById(R.id.FileManagerScratchIcon);
        TextView textView = this.findViewById(R.id.FileManagerItemPrimary);
        if (value) {
            if (imageView != null) {
                imageView.setVisibility(VISIBLE);
            }
            if (textView != null) {
                // Both states keep the title bold, and the scratchpad state adds italic. A null
                // typeface keeps the default family in the given style.
                textView.setTypeface(null, Typeface.BOLD | Typeface.ITALIC);
            }
        } else {
            if (imageView != null) {
                imageView.setVisibility(GONE);
            }
            if (textView != null) {
                textView.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    /**
     * Sets the last modified date of the file.
     * @param lastModified Last modified date
     */
    public void setLastModifiedDate(Date lastModified) {
        this.lastModified = lastModified;

        // Both formats use the default locale's medium style. The secondary label shows the date,
        // a space, and then the time.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        TextView textView = this.findViewById(R.id.FileManagerItemSecondary);
        textView.setText(dateFormat.format(lastModified) + " " + timeFormat.format(lastModified));
    }

    /**
     * Makes this item read-only
     * @param value The read-only state
     */
    public void setReadOnly(boolean value) {
        TextView primaryText = this.findViewById(R.id.FileManagerItemPrimary);
        TextView secondaryText = this.findViewById(R.id.FileManagerItemSecondary);

        if (value) {
            // Opaque gray in ARGB form. It replaces any color set by setHighlighted, and a later
            // setHighlighted call replaces it in turn, so the last call decides the text colors.
            int readOnlyColor = 0xFF9E9E9E;
            if (primaryText != null) {
                primaryText.setTextColor(readOnlyColor);
            }

            if (secondaryText != null) {
                secondaryText.setTextColor(readOnlyColor);
            }
        }
    }
}
