/*
 * Builds one page of the key picker in code: a scroll view holding a four-column grid with one
 * button per engine button whose base type maps to this page, followed by a frame that hosts a
 * KeyboardLayoutFragment. The page number comes only from the arguments that newInstance sets, so
 * the fragment must be created through it. Each grid button carries its CalcTapeButton as its tag
 * and has a kind 1 TabClickListener that handles the pick, and TabClickListener.styleKey sets its
 * look.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import de.welvelia.calctape.R;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtonBaseType;
import de.welvelia.calctape.jni.CalcTapeButtons;

import java.util.ArrayList;

/**
 * One page of the custom key editor: the buttons of its kind (0 basic: numbers, operators,
 * functions and the empty key; 1 user buttons; 2 action keys) to pick for the key, the picked one
 * highlighted, and under them the key sizes (KeyboardLayoutFragment).
 */
public final class KeyPageFragment extends Fragment {

    /**
     * Fragment arguments survive recreation, unlike constructor values, so the page is stored
     * there.
     */
    public static KeyPageFragment newInstance(int page) {
        KeyPageFragment fragment = new KeyPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scans all engine buttons on every call and keeps the library's order. A page number other
     * than 0, 1 or 2 yields an empty list.
     */
    public static ArrayList<CalcTapeButton> buttonsOfPage(int page) {
        ArrayList<CalcTapeButton> result = new ArrayList<>();
        for (CalcTapeButton button : CalcTapeButtons.getAllButtons()) {
            CalcTapeButtonBaseType type = button.getBaseType();
            int buttonPage;
            switch (type) {
                case BBT_NONE:
                case BBT_NUMBER:
                case BBT_OPERATOR:
                case BBT_FUNCTION:
                    buttonPage = 0;
                    break;
                case BBT_CUSTOM_USER_BUTTON:
                    buttonPage = 1;
                    break;
                // Every base type not listed above falls on page 2.
                default:
                    buttonPage = 2;
                    break;
            }
            if (buttonPage == page) result.add(button);
        }
        return result;
    }

    /**
     * A custom key override's label takes precedence over the engine caption.
     */
    public static String captionOf(CalcTapeButton button) {
        CustomKeyOverride override = CustomKeyOverride.forButton(button);
        String caption = override != null ? override.label : button.getCaption();
        // An empty caption, whether from the override or the engine, is replaced by the button's
        // name.
        return caption.isEmpty() ? button.getName() : caption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int page = requireArguments().getInt("page");
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(4);
        for (CalcTapeButton button : buttonsOfPage(page)) {
            Button key = new Button(getActivity());
            key.setText(captionOf(button));
            key.setSingleLine(true);
            key.setTag(button);
            // The listener gets the whole grid rather than a single key.
            key.setOnClickListener(new TabClickListener(grid, (byte) 1));
            TabClickListener.styleKey(key, button);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Width 0 with column weight 1 makes the four columns share the grid width equally
            // instead of sizing to their captions.
            lp.width = 0;
            lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            // These margins are raw pixels, not dp.
            lp.setMargins(5, 5, 5, 5);
            grid.addView(key, lp);
        }
        content.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout sizeFrame = new FrameLayout(getActivity());
        sizeFrame.setId(R.id.keySizeFrame);
        content.addView(sizeFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After recreation the child manager has already restored the size fragment. Adding one
        // only when the frame is empty avoids a second instance.
        if (getChildFragmentManager().findFragmentById(R.id.keySizeFrame) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.keySizeFrame, new KeyboardLayoutFragment()).commit();
        }
    }
}
