/*
 * Draws its text manually instead of using TextView's own layout. onDraw sets the paint colour and
 * available width, then splits the text on newlines. Each paragraph is broken into at most calLine
 * + 1 lines, and the last kept line ends in "..." when text is left over. Lines are drawn one font
 * height apart, starting below the top padding. textShowWidth is computed in onDraw before
 * splitting, so the splitting always uses the current width.
 */
package com.priravan.usercenter.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义TextView，实现多行绘制
 * 
 */
public class WordBreakTextView extends TextView {
	/** 绘制文本的行数，默认为1行 */
	private int calLine = 1;
	/** 文字输出的最大宽度 */
	private float textShowWidth;

	public WordBreakTextView(Context context) {
		super(context);
	}

	public WordBreakTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordBreakTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 设置画笔的颜色与所设定的字体颜色相同，否则为黑色
		getPaint().setColor(getCurrentTextColor());
		// 设置能够输出文字的长度
		textShowWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		// 获取TextView的背景颜色
		canvas.drawColor(this.getDrawingCacheBackgroundColor());
		/*
		 * FontMetrics是封装了字体信息的一个类，对于ascent和descent而言，正数表示文字到baseline的距离，
		 * 负数表示文字到bottom的距离。对于top和bottom而言，正数表示文字到baseline的距离(正负的
		 * 含义和ascent正好相反），负数表示文字到bottom的距离。对于bottom和leading而言，正数表示文字到
		 * bottom( -top) 到descent(- ascent)的距离。
		 */
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		// 得到高度
		float fmHeight = fm.descent - fm.ascent;
		// 去除上下左右留白的位置
		float x = this.getPaddingLeft();
		// y is the baseline of the first line: one full ascent-to-descent height below the top
		// padding.
		float y = fmHeight + this.getPaddingTop();
		// 得到绘制文本
		String txt = getText().toString();
		if (txt != null) {
			// Trailing newlines produce no extra lines because String.split drops trailing empty
			// strings. An empty line inside the text still takes a row, since "" measures 0 and
			// fits.
			ArrayList<String> texts = autoSplit(txt);
			for (String text : texts) {
				// 绘制文字
				canvas.drawText(text, x, y, getPaint());
				// 改变绘制高度
				y += fm.leading + fmHeight;
			}
		}
	}

	/**
	 * 分割文章
	 * 
	 * @param content
	 * @return
	 */
	private ArrayList<String> autoSplit(String content) {
		String[] paragraphs = content.split("\n");
		ArrayList<String> lineTexts = new ArrayList<String>();
		for (String paragraph : paragraphs) {
			lineTexts.addAll(calOneLine(paragraph));
		}
		return lineTexts;
	}

	/**
	 * 测量每一段文本是否超过预定宽度，如果超过，则截取子字符串布局
	 * 
	 * @param str
	 * @return
	 */
	private List<String> calOneLine(String str) {

		int length = str.length();
		float textWidth = getPaint().measureText(str);
		List<String> list;
		// A paragraph that fits the width is returned unchanged as a single line.
		if (textWidth <= textShowWidth) {
			list = Arrays.asList(str);
			return list;
		} else {
			int startIndex = 0;
			int endIndex = 0;
			// 平均计算出需要分行的行数
			int lineLen = (int) Math.ceil(textWidth / textShowWidth);
			list = new ArrayList<String>(lineLen);
			// 该行字符长度
			int lineCharCount;
			// Emits up to calLine full lines. breakText returns how many characters from endIndex
			// fit in textShowWidth, and a paragraph that ends early returns here.
			for (int i = 0; i != calLine; i++) {
				// 方法详解：Measures the text, stopping early if the measured width exceeds
				// maxWidth. Upon return, measuredWidth will be either the actual width
				// of the text measured, or the width of the text up to but not
				// including the character which caused measurement to stop. This
				// optimization exists because at large text sizes, the full
				// measure can be very expensive, so stopping early should be a
				// big win in the common case where the caller doesn't really
				// care what the text width is when it exceeds the maximum width.
				lineCharCount = getPaint().breakText(str, endIndex, length, true, textShowWidth, null);
				endIndex += lineCharCount;
				if (endIndex >= length) {
					list.add(str.substring(startIndex, length));
					return list;
				}
				list.add(str.substring(startIndex, endIndex));
				startIndex = endIndex;
			}
			// One more line follows the calLine loop. Example: calLine 1, width 100 px, text 250
			// px wide. The first line holds about 100 px, this second line about the next 100 px
			// plus "...", and the remaining text is dropped.
			lineCharCount = getPaint().breakText(str, endIndex, length, true, textShowWidth, null);
			endIndex += lineCharCount;
			if (endIndex >= length) {
				list.add(str.substring(startIndex));
				return list;
			}
			list.add(str.substring(startIndex, endIndex) + "...");
			return list;
		}

	}

	/**
	 * 设置绘制文本的行数
	 * 
	 * @param line
	 */
	public void setCalLine(int line) {
		// Takes effect on the next draw; a paragraph can occupy up to line + 1 rows.
		this.calLine = line;
	}
}
