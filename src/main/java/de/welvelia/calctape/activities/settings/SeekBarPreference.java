/*
 * A settings preference that stores an integer and edits it with a seek bar, a value label and
 * optional unit labels on both sides. The constructors read max, min, interval and unit texts from
 * the XML attributes and create one SeekBar whose progress runs from 0 to max-min. Each onBindView
 * moves that same SeekBar into the inflated layout's container and refreshes the labels through
 * updateViews. A user drag is offset by min, clamped, snapped to the interval, offered to the
 * change listener and then persisted. onSetInitialValue fills value from storage or the default
 * before any bind.
 */
package de.welvelia.calctape.activities.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.welvelia.calctape.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
	private final String TAG = getClass().getName();

	private int max = 100;
	private int min = 0;
	private int interval = 1;
	private String unitsLeft = "";
	private String unitsRight = "";

	private SeekBar seekBar;
	private TextView valueView;
	private int value;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Tries the attribute as a resource reference first; a literal value gives id 0, getString(0)
	 * throws NotFoundException, and the raw text is used instead, or defaultValue when the
	 * attribute is absent.
	 */
	private String readStringAttribute(AttributeSet attrs, String ns, String name, String defaultValue)
	{
		String value;

		try
		{ value = getContext().getString(
				attrs.getAttributeResourceValue(ns, name, 0));
		}
		catch (Resources.NotFoundException nfex)
		{ value = attrs.getAttributeValue(ns, name);
		}

		return (value != null ? value : defaultValue);
	}



	private void initView(Context context, AttributeSet attrs)
	{
		readAttributes(attrs);

		// Built once per preference and reused across binds; the bar's range is shifted so
		// progress 0 stands for min.
		seekBar = new SeekBar(context, attrs);
		seekBar.setMax(max-min);
		seekBar.setOnSeekBarChangeListener(this);
	}



	private void readAttributes(AttributeSet attrs)
	{
		//attrs@android from http://schemas.android.com/apk/res/android
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		min = attrs.getAttributeIntValue("http://welvelia.de", "min", 0);

		unitsLeft = readStringAttribute(attrs, "http://welvelia.de", "unitsLeft", "");
		// unitsRight falls back to the plain "units" attribute, then to an empty string.
		unitsRight = readStringAttribute(attrs, "http://welvelia.de", "unitsRight",
				readStringAttribute(attrs, "http://welvelia.de", "units", ""));

		try
		{
			String newInterval = attrs.getAttributeValue("http://welvelia.de", "interval");
			// A non-numeric interval is logged and interval stays at 1, which turns snapping off.
			if (newInterval != null)
				interval = Integer.parseInt(newInterval);
		}
		catch (Exception e)
		{ Log.e(TAG, "Invalid interval value", e);
		}
	}



	protected void updateViews(View view)
	{
		try
		{
			RelativeLayout layout = (RelativeLayout)view;

			// valueView is assigned before setProgress because setProgress can fire
			// onProgressChanged, which writes to valueView.
			valueView = (TextView)layout.findViewById(R.id.seekBarPrefValue);
			valueView.setText(String.valueOf(value));
			valueView.setMinimumWidth(30);

			seekBar.setProgress(value-min);

			TextView unitsRightView = (TextView)layout.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRightView.setText(unitsRight);

			TextView unitsLeftView = (TextView)layout.findViewById(R.id.seekBarPrefUnitsLeft);
			unitsLeftView.setText(unitsLeft);
		}
		catch (Exception ex)
		{ Log.e(TAG, "Error updating seek bar preference", ex);
		}
	}



	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);

		try
		{
			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer = (ViewGroup)view.findViewById(R.id.seekBarPrefBarContainer);

			// A view can have only one parent, so the bar is detached from its previous container
			// before it is added to the newly inflated one.
			if (oldContainer != newContainer)
			{
				if (oldContainer != null)
					((ViewGroup)oldContainer).removeView(seekBar);

				newContainer.removeAllViews();
				newContainer.addView(seekBar, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		catch (Exception ex)
		{ Log.e(TAG, "Error binding view: " + ex.toString());
		}

		updateViews(view);
	}



	@Override
	protected View onCreateView(ViewGroup parent)
	{
		RelativeLayout layout = null;

		try
		{
			LayoutInflater mInflater = (LayoutInflater)getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// attachToRoot is false so the preference framework attaches the row itself; on
			// failure null is returned.
			layout = (RelativeLayout)mInflater
			.inflate(R.layout.seek_bar_preference, parent, false);
		}
		catch (Exception e)
		{ Log.e(TAG, "Error creating seek bar preference", e);
		}

		return layout;
	}



	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index)
	{ return ta.getInt(index, 50);
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Example with min 10, interval 5: progress 13 gives 23, 23 % 5 is 3, so round(4.6) * 5
		// gives 25.
		int newValue = progress + min;

		if (newValue > max)
			newValue = max;
		else if (newValue < min)
			newValue = min;
		else if (interval != 1 && (newValue % interval) != 0)
			newValue = Math.round(((float)newValue)/interval)*interval;

		// If the listener rejects the value, the bar is moved back to the stored value and nothing
		// is persisted.
		if (!callChangeListener(newValue))
			seekBar.setProgress(value - min);
		else
		{
			value = newValue;
			valueView.setText(String.valueOf(newValue));
			persistInt(newValue);
		}
	}



	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue)
	{
		int newValue;

		// The current value is the fallback when nothing has been persisted yet.
		if (restore)
			newValue = getPersistedInt(value);
		else
		{
			// 0 is kept if the default is not an Integer.
			newValue = 0;

			try
			{ newValue = (Integer) defaultValue;
			}
			catch (Exception ex)
			{ Log.e(TAG, "Invalid default value: " + defaultValue.toString());
			}

			persistInt(newValue);
		}

		value = newValue;
	}



	@Override
	public void onStartTrackingTouch(SeekBar seek)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{
		// Makes the framework rebind the view, so the labels match the final value.
		notifyChanged();
	}



	@Override
	public void setEnabled(boolean enabled)
	{
		// The SeekBar lives outside the preference's own view hierarchy, so its enabled state is
		// set separately.
		super.setEnabled(enabled);

		seekBar.setEnabled(enabled);
	}
}
