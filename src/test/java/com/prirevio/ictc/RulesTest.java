/*
 * Pins down the pure rules and views that the screens rely on, without the stub server.
 * IDcardValidator and PhoneFormatCheckUtils are checked with accepted and rejected strings.
 * ResutlAdapter is checked by building rows and then feeding a built row back in as the recycled
 * view, so any text or background a row leaves behind would show up in the next row.
 * AutoRatioImageview is measured three times: by a width with a ratio, by a height with a ratio,
 * and by its picture's own shape.
 */
package com.prirevio.ictc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.prirevio.ictc.adapter.ResutlAdapter;
import com.prirevio.ictc.lvenessview.AutoRatioImageview;
import com.prirevio.ictc.utils.IDcardValidator;
import com.prirevio.ictc.utils.PhoneFormatCheckUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the forms rest on, the result rows and the ratio image view.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void idNumbersOf15And18DigitsWithTheirCheckDigit() {
        IDcardValidator validator = new IDcardValidator();
        // The first 17 digits hold the region, the birth date 19491231 and a sequence, and X is
        // the check character; a lower-case x is accepted too.
        assertTrue(validator.isValidatedAllIdcard("11010519491231002X"));
        assertTrue(validator.isValidatedAllIdcard("11010519491231002x"));
        // The 15-digit form has a six-digit date (491231) and no check character.
        assertTrue(validator.isValidatedAllIdcard("110105491231002"));
        // These are the same 17 digits as the accepted number, but the last character is 1 instead
        // of X, so only the check character decides this case.
        assertFalse("wrong check digit", validator.isValidatedAllIdcard("110105194912310021"));
        // The month here is 13, so the date check must reject it even though the length and digits
        // are fine.
        assertFalse("no such date", validator.isValidatedAllIdcard("11010519491331002X"));
        assertFalse("15 digits, no such date", validator.isValidatedAllIdcard("110105491332002"));
        // This is the accepted 18-digit number with its check character dropped; 17 is neither of
        // the two allowed lengths.
        assertFalse("17 digits", validator.isValidatedAllIdcard("11010519491231002"));
        assertFalse("letters", validator.isValidatedAllIdcard("1101051949123100AX"));
    }

    @Test
    public void mainlandMobileNumbers() {
        assertTrue(PhoneFormatCheckUtils.isPhoneLegal("13000000000"));
        assertTrue(PhoneFormatCheckUtils.isPhoneLegal("19900000000"));
        // A leading 1 is not enough: the prefix 12 is rejected while 13 and 19 pass.
        assertFalse(PhoneFormatCheckUtils.isPhoneLegal("12000000000"));
        // Ten digits and twelve digits are both refused, so the length must be exactly 11.
        assertFalse(PhoneFormatCheckUtils.isPhoneLegal("1380000000"));
        assertFalse(PhoneFormatCheckUtils.isPhoneLegal("138000000001"));
        assertFalse(PhoneFormatCheckUtils.isPhoneLegal("1380000000a"));
    }

    @Test
    public void resultRowsShowTimesStateAndResult() {
        // There are three rows: one sent and negative with both times, one pending with no times,
        // and one that has only an unrecognised result code.
        Map<String, Object> negative = new HashMap<>();
        negative.put("cajishijian", "2026-12-01 08:00");
        negative.put("songjianshijian", "2026-12-01 10:00");
        negative.put("sample_status", "1");
        negative.put("sample_result", "1");
        Map<String, Object> pending = new HashMap<>();
        pending.put("sample_status", "0");
        pending.put("sample_result", "0");
        Map<String, Object> unknown = new HashMap<>();
        unknown.put("sample_result", "3");
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        ResutlAdapter adapter = new ResutlAdapter(RuntimeEnvironment.getApplication(), List.of(negative, pending, unknown));

        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(0, null, parent);
        assertEquals("采集时间:2026-12-01 08:00", text(row, R.id.tv_cjtime));
        assertEquals("送检时间:2026-12-01 10:00", text(row, R.id.tv_sjtime));
        // The state label here has a full-width colon and the one at 472 has a plain colon; the
        // comparisons are exact, so changing either string breaks this test.
        assertEquals("样品状态：已送检", text(row, R.id.tv_state));
        assertEquals("样品结果:阴性", text(row, R.id.tv_result));
        // A negative result sets a background on the result image.
        assertTrue(row.findViewById(R.id.ima_result).getBackground() != null);

        // The first row is passed back as the recycled view, so the empty times here prove that
        // each field is rewritten rather than kept from the earlier row.
        View recycled = adapter.getView(1, row, parent);
        assertEquals("采集时间:", text(recycled, R.id.tv_cjtime));
        assertEquals("样品状态:未送检", text(recycled, R.id.tv_state));
        assertEquals("样品结果:暂无结果", text(recycled, R.id.tv_result));
        View other = adapter.getView(2, recycled, parent);
        assertEquals("样品结果:", text(other, R.id.tv_result));
        // The result code 3 has no label text, and the background set for row 0 must be cleared
        // again on reuse.
        assertNull(other.findViewById(R.id.ima_result).getBackground());
    }

    @Test
    public void ratioImageSizesByRatioOrByItsPicture() {
        // The width is fixed at 300 and the ratio is 0.5, so the height comes out as 300 × 0.5 =
        // 150.
        AttributeSet byRatio = Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "0.5").build();
        AutoRatioImageview view = new AutoRatioImageview(RuntimeEnvironment.getApplication(), byRatio);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(150, view.getMeasuredHeight());

        // prefer set to 1 sizes from the height instead: 100 / 0.5 = 200 for the width.
        AttributeSet byHeight = Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "0.5").addAttribute(R.attr.prefer, "1").build();
        view = new AutoRatioImageview(RuntimeEnvironment.getApplication(), byHeight);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(200, view.getMeasuredWidth());

        // With no ratio attribute, the picture's shape is used: width 300 × 400 / 600 gives a
        // height of 200.
        view = new AutoRatioImageview(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, view.getMeasuredHeight());
    }

    /**
     * The cast throws if the id belongs to a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
