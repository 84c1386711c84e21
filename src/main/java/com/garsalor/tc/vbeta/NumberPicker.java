/*
 * A compound numeric input, built in code as a "-" button, a numeric EditText and a "+" button,
 * ordered by the layout's orientation. The Integer value mirrors the text. increment, decrement
 * and setValue write both, and the key listener and text watcher copy typed text back into value.
 * A long press sets a flag and starts RepetetiveUpdater on the handler, which steps every
 * REPEAT_DELAY ms until a touch release or cancel clears the flag. Because every setText passes
 * through the text watcher, its clamping applies to button steps as well as typing: out-of-range
 * values reset to 0, and with maximum_enabled a negative value wraps to MAXIMUM_VALUE.
 */
package com.garsalor.tc.vbeta;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class NumberPicker extends LinearLayout
{
	/**
	 * Milliseconds between steps while a button is held.
	 */
	private final long REPEAT_DELAY = 50;
	Button decrement;
	Button increment;
	public EditText valueText;
	/**
	 * Current number. It is boxed, and can be assigned from several listeners as well as the
	 * public API.
	 */
	public Integer value;	
	/**
	 * MAXIMUM caps only setValue. MAXIMUM_VALUE is used by the text watcher only when
	 * maximum_enabled is true.
	 */
	private int ELEMENT_HEIGHT = 151, ELEMENT_WIDTH = 151, textSize = 10, MINIMUM = 0, MAXIMUM = 255, MAXIMUM_VALUE = -1;
	private boolean maximum_enabled = false;

	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so repeated steps run on
	 * the UI thread.
	 */
	private Handler repeatUpdateHandler = new Handler();

	private boolean autoIncrement = false;

	private boolean autoDecrement = false;

	public NumberPicker(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Styleable entries are read by index: 0 and 1 give the child width and height (default
		// 50) and 2 the text size (default 10). textSize must be set before the init methods,
		// which read it.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.NumberPicker);
		LinearLayout.LayoutParams p = new LayoutParams(a.getInteger(0, 50), a.getInteger(1, 50));
		this.textSize = a.getInt(2, 10);
		a.recycle();

		initDecrementButton(context);
		initValueEditText(context);
		initIncrementButton(context);

		// Vertical layouts put "+" on top and horizontal ones put "-" on the left. All three
		// children get the same size params.
		if (getOrientation() == VERTICAL) 
		{
			addView(increment, p);
			addView(valueText, p);
			addView(decrement, p);
		}
		else 
		{
			addView(decrement, p);
			addView(valueText, p);
			addView(increment, p);
		}
		
		this.valueText.setTextColor(Color.BLACK);	
		valueText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void afterTextChanged(Editable arg0) 
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
			{
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
			{
				// Text typed with a keyboard that sends no key events is copied into value too.
				try
				{
					// Empty or non-numeric text leaves value at its previous number.
					NumberPicker.this.value = Integer.parseInt(arg0.toString());
				}
				catch (NumberFormatException nfe) { }
				if(!NumberPicker.this.maximum_enabled)
				{
					try
					{
						// Without a maximum, values outside 0 to 65536 reset to 0. For example,
						// decrementing from 0 gives -1, which becomes 0. Empty text throws here
						// and is only printed.
						if(Integer.parseInt(arg0.toString()) < 0 || Integer.parseInt(arg0.toString()) > 65536)
						{
							NumberPicker.this.valueText.setText("0");
							NumberPicker.this.value = 0;
						}
					}
					catch(Exception ex)
					{	
						ex.printStackTrace();
					}
				}
				else
				{
					try
					{
						// With a maximum, stepping wraps around. For MAXIMUM_VALUE 59,
						// incrementing 59 gives 60, which resets to 0, and decrementing 0 gives
						// -1, which becomes 59.
						if(NumberPicker.this.value < 0 || Integer.parseInt(arg0.toString()) > NumberPicker.this.MAXIMUM_VALUE)
						{
							if(NumberPicker.this.value < 0)
							{
								NumberPicker.this.value = NumberPicker.this.MAXIMUM_VALUE;
								NumberPicker.this.valueText.setText(Integer.toString(NumberPicker.this.value));
							}
							else
							{
								NumberPicker.this.value = 0;
								NumberPicker.this.valueText.setText("0");
							}
						}
					}
					catch(Exception ex)
					{	
						ex.printStackTrace();
					}
				}					
			}		
		});		
	}
	
	/**
	 * Edits the increment button's layout params, applies them to both buttons, and sets the text
	 * field's height directly.
	 */
	public void setHeight(int v)
	{
		this.ELEMENT_HEIGHT = v;
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.increment.getLayoutParams();
		p.height = v;
		this.increment.setLayoutParams(p);
		this.decrement.setLayoutParams(p);
		this.valueText.setHeight(this.ELEMENT_HEIGHT); 
		this.increment.setHeight(this.ELEMENT_HEIGHT); 
		this.decrement.setHeight(this.ELEMENT_HEIGHT);
	}
	
	public void setWidth(int v)
	{
		this.ELEMENT_WIDTH = v;
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.increment.getLayoutParams();
		p.width = v;
		this.increment.setLayoutParams(p);
		this.decrement.setLayoutParams(p);
		this.valueText.setWidth(this.ELEMENT_WIDTH); 
		this.increment.setWidth(this.ELEMENT_WIDTH); 
		this.decrement.setWidth(this.ELEMENT_WIDTH);
	}
	
	public void setMinimum(int v)
	{
		this.MINIMUM = v;
	}
	
	/**
	 * Caps only setValue. increment does not check it.
	 */
	public void setMaximum(int v)
	{
		this.MAXIMUM = v;
	}
	
	public void setColor(int v)
	{
		this.valueText.setTextColor(v);
	}
	
	public void setESize(float v)
	{
		this.valueText.setTextSize(v);
	}
	
	public void setButtonTextSize(float v)
	{
		this.decrement.setTextSize(v);
		this.increment.setTextSize(v);
	}
	
	/**
	 * Switches the text watcher between the fixed 0 to 65536 range and wrapping at MAXIMUM_VALUE.
	 */
	public void setMaximumEnabled(boolean v)
	{
		this.maximum_enabled = v;
	}
	
	public void setMaximumValue(int v)
	{
		this.MAXIMUM_VALUE = v;
	}

	private void initIncrementButton(Context context) 
	{
		increment = new Button(context);
		increment.setTextSize(textSize);
		increment.setText("+");
		
		increment.setOnClickListener
		(
			new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					increment();
				}
			}
		);

		increment.setOnLongClickListener(
			new View.OnLongClickListener() 
			{
				public boolean onLongClick(View arg0) 
				{
					// Starts the repeat loop at once. It keeps posting itself until the touch
					// listener clears autoIncrement.
					autoIncrement = true;
					repeatUpdateHandler.post(new RepetetiveUpdater());
					return false;
				}
			});

		increment.setOnTouchListener(
			new View.OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					// Releasing the button or a cancelled gesture clears the flag, which stops
					// RepetetiveUpdater from posting itself again. Returning false keeps the button's
					// own touch handling.
					if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement) 
					{
						autoIncrement = false;
					}
					return false;
				}
			}
		);
	}

	private void initValueEditText(Context context) 
	{
		// Every picker starts at 0, before any setValue.
		value = new Integer(0);
		valueText = new EditText(context);
		valueText.setTextSize(textSize);
		
		valueText.setOnKeyListener(
			new View.OnKeyListener() 
			{
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					// Every key event re-reads the text, and unparsable text keeps the old value.
					// Returning false lets the EditText still handle the key.
					int newValue = value;
					try 
					{
						newValue = Integer.parseInt(((EditText) v).getText().toString());
					}
					catch (NumberFormatException nfe) { }
					value = newValue;
					return false;
				}
			}
		);

		valueText.setOnFocusChangeListener(
			new View.OnFocusChangeListener() 
			{
				public void onFocusChange(View v, boolean hasFocus) 
				{
					// Selecting all on focus makes a typed number replace the old one instead of
					// appending to it.
					if (hasFocus)
					((EditText) v).selectAll();
				}
			}
		);

		valueText.setGravity(Gravity.CENTER);
		valueText.setText(value.toString());
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		
	}

	private void initDecrementButton(Context context) 
	{
		decrement = new Button(context);
		decrement.setTextSize(textSize);
		decrement.setText("-");

		decrement.setOnClickListener
		(
			new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					decrement();
				}
			}
		);

		decrement.setOnLongClickListener
		(
			new View.OnLongClickListener() 
			{
				public boolean onLongClick(View arg0) 
				{
					autoDecrement = true;
					repeatUpdateHandler.post(new RepetetiveUpdater());
					return false;
				}
			}
		);

		decrement.setOnTouchListener
		(
			new View.OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement) 
					{
						autoDecrement = false;
					}
					return false;
				}
			}
		);
	}

	/**
	 * No bounds are checked here. setText fires the text watcher, which then applies the clamping
	 * rules.
	 */
	public void increment() 
	{
		value = value + 1;
		valueText.setText(value.toString());
	}

	public void decrement() {
		value = value - 1;
		valueText.setText(value.toString());
	}

	public int getValue() 
	{
		return value;
	}
	
	/**
	 * Values above MAXIMUM are capped, and negative values are ignored entirely. For example, with
	 * MAXIMUM 255, setValue(300) shows 255, while setValue(-5) leaves both value and text
	 * unchanged.
	 */
	public void setValue(int value)
	{
		if(value > MAXIMUM)
		{
			value = MAXIMUM;
		}
		if(value >= 0)
		{
			this.value = value;
			valueText.setText(this.value.toString());
		}
	}

	/**
	 * Each run performs one step and, while its flag is still set, posts a new instance after
	 * REPEAT_DELAY. autoIncrement is tested first, so it wins if both flags are set.
	 */
	class RepetetiveUpdater implements Runnable 
	{
		public void run() 
		{
			if (autoIncrement) 
			{
				increment();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
			}
			else if ( autoDecrement ) 
			{
				decrement();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(), REPEAT_DELAY);
			}
		}
	}
}
