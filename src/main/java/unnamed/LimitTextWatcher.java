/*
 * Limits an EditText to maxLength characters and, when a counter view is given, shows the
 * remaining count as "还剩N个字" with the number in a highlight color. afterTextChanged cuts longer
 * text back to maxLength and moves the cursor to the end. Within the limit it refreshes the
 * counter and passes the remaining count to textLengthListener. applySpans rebuilds the counter
 * text each time with three color ranges.
 */
package unnamed;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;

public class LimitTextWatcher implements TextWatcher {

    private int maxLength;
    private EditText editText;

    private TextView counterView;
    private int normalColor;
    private int highlightColor;

    /**
     * Called only when a counter view is set and the text is within the limit.
     */
    public TextLengthListener textLengthListener;



    /**
     * Without a counter view the watcher only truncates, and both colors stay 0.
     */
    public LimitTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    public LimitTextWatcher(EditText editText, int maxLength, TextView counterView) {
        this(editText, maxLength);

        this.counterView = counterView;
        normalColor = AppApplication.getInstance().getResources()
                .getColor(R.color.color_login_line);
        highlightColor = AppApplication.getInstance().getResources()
                .getColor(R.color.color_common);

        String str = "还剩" + maxLength + "个字";

        // The ranges cover the two leading characters, the number and the two trailing characters:
        // with maxLength 140 the text has 7 characters and the spans are 0-2, 2-5 and 5-7.
        applySpans(counterView, str,
                new SpanRange(normalColor, 0, 2),
                new SpanRange(highlightColor, 2, str.length() - 2),
                new SpanRange(normalColor, str.length() - 2, str.length()));


    }


    private void applySpans(TextView textView, String str, SpanRange... params) {
        // Empty text or an empty range list leaves the view's text unchanged.
        if (!TextUtils.isEmpty(str) && params.length > 0) {
            SpannableString sb = new SpannableString(str);
            for (int i = 0; i < params.length; i++) {
                SpanRange mySpan = params[i];
                sb.setSpan(
                        new ForegroundColorSpan(mySpan.color),
                        mySpan.start,
                        mySpan.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(sb);
        }
    }

    /**
     * Holds one color and the start and end offsets that applySpans colors with it.
     */
    private class SpanRange {
        private int color;
        private int start;
        private int end;

        private SpanRange(int color, int start, int end) {
            this.color = color;
            this.start = start;
            this.end = end;
        }
    }


    /**
     * 中文和英文长度为不同
     */
    public static int length(String value) {
        int valueLength = 0;
        // Each character in this class range counts 2 and any other counts 1, so two ASCII letters
        // plus one such character give 4; a null value throws.
        String chinese = "[\u0391-\uFFE5]";
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        for (int i = 0; i < value.length(); i++) {
            /* 获取一个字符 */
            String temp = value.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                /* 中文字符长度为2 */
                valueLength += 2;
            } else {
                /* 其他字符长度为1 */
                valueLength += 1;
            }
        }
        return valueLength;
    }



    /**
     * 截取超出的最大长度内的字符串
     */
    public String getLimitString(String value) {
        // value must have at least maxLength characters; afterTextChanged calls this only when the
        // text is longer.
        return value.substring(0, maxLength);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        int len = str.length();
        if (len > maxLength) {
            String temp = getLimitString(str);
            // If this watcher is registered on editText, setText runs afterTextChanged again with
            // exactly maxLength characters, which takes the else branch and sets the counter to 0.
            editText.setText(temp);
            // The cursor goes after the last kept character, so typing continues at the end.
            editText.setSelection(editText.length());
        } else {
            if (counterView != null) {


                String count = String.valueOf(maxLength - len);
                String temp = "还剩" + count + "个字";
                if(textLengthListener!=null) {
                	textLengthListener.onTextlength(maxLength-len);
                }
                // The number's range is 2 to count.length()+2, the same layout as in the
                // constructor: 5 remaining gives "还剩5个字" with spans 0-2, 2-3 and 3-5.
                applySpans(counterView, temp, new SpanRange(normalColor, 0, 2), new SpanRange(highlightColor, 2, count.length() + 2), new SpanRange(normalColor, temp.length() - 2, temp.length()));

            }
        }

    }
    
    /**
     * 文字长度监听
     */
    public void setTextLengthListener(TextLengthListener tLengthListener) {
    	textLengthListener = tLengthListener;
    }
    
    public interface TextLengthListener {
    	/**
    	 * @param count 返回剩余字数
    	 */
    	void onTextlength(int count);
    }

}
