/*
 * An ImageView that sizes itself from one measured side and a ratio, taken from XML attributes or,
 * when no ratio is set, from the drawable's intrinsic proportions. A prefer of 0 keeps the given
 * width and derives the height; any other value keeps the height and derives the width.
 */
package com.prirevio.ictc.lvenessview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prirevio.ictc.R;

public class AutoRatioImageview extends ImageView {
        /**
         * Height divided by width; a negative value, the default, means the drawable's own
         * proportions are used instead.
         */
        private float mRatio = -1;
        private int mPrefer = 0;

        public AutoRatioImageview(Context context) {
            super(context);
        }

        public AutoRatioImageview(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Only this constructor reads ratio and prefer; the other two constructors keep the
            // defaults -1 and 0.
            TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView);
            if (attribute != null) {
                mRatio = attribute.getFloat(R.styleable.AutoRatioImageView_ratio, -1.f);
                mPrefer = attribute.getInt(R.styleable.AutoRatioImageView_prefer, 0);
                attribute.recycle();
            }
        }

        public AutoRatioImageview(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        	// Spec sizes are taken as given whatever the measure mode is.
        	int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        	int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        	
            if (mRatio < 0) {
                if (getDrawable() == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    int imageWidth = getDrawable().getIntrinsicWidth();
                    int imageHeight = getDrawable().getIntrinsicHeight();

                    if (mPrefer == 0) {
                    	// Multiplication comes before the integer division: a 200x100 drawable in
                    	// width 400 gives 100*400/200 = 200.
                    	setMeasuredDimension(sizeWidth, imageHeight * sizeWidth/imageWidth);
                    } else {
                        setMeasuredDimension(imageWidth * sizeHeight/imageHeight, sizeHeight);
                    }
                }
            } else {
            	// With ratio 0.75, width 400 gives height 300; the other branch turns height 300
            	// into width 300/0.75 = 400.
            	if (mPrefer == 0) {
            		setMeasuredDimension(sizeWidth, (int)(sizeWidth * mRatio));
            	} else {
            		setMeasuredDimension((int)(sizeHeight / mRatio), sizeHeight);
            	}
            }
        }

	}
