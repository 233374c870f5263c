/*
 * Looks up resources by name in the package of the first context given, through
 * Resources.getIdentifier with a type such as layout, string or anim. It turns the result into an
 * id, View, Drawable, string, color, dimension or Animation. One static instance is created on the
 * first getInstance call; later calls return it and ignore any new context, and getIns returns
 * null until that first call. getResAnim parses an anim XML by hand into Animation objects, using
 * the context passed to it.
 */
package com.cybelio.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description: 获取第三方Apk的资源. 
 */
public class CusRes {

	/**
	 * Set once by getInstance and never reset, so res, apkPackageName and context always come from
	 * the first context.
	 */
	private static CusRes instance;
	private Resources res;
	private String apkPackageName;
	private Context context;

	private CusRes(Context context) {
		res = context.getResources();
		apkPackageName = context.getPackageName();
		this.context = context;
	}

	public static CusRes getIns() {
		return instance;
	}

	public static CusRes getInstance(Context context) {
		if (instance == null) {
			instance = new CusRes(context);
		}

		return instance;
	}

	// 得到layout的id.
	public int getResLayoutId(String layoutName) {
		// getIdentifier returns 0 when no resource has that name and type; getters that then load
		// by id, such as getResString or getResColor, throw Resources.NotFoundException for 0.
		return res.getIdentifier(layoutName, "layout", apkPackageName);
	}

	// 得到layout的View布局对象.
	public View getResLayoutView(String layoutName) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root element's layout params are not resolved
		// against any container.
		View inflatView = inflater
				.inflate(res.getLayout(getResLayoutId(layoutName)), null);
		return inflatView;
	}

	// 得到view的ID
	public int getRestViewID(String widgetName) {
		return res.getIdentifier(widgetName, "id", apkPackageName);
	}

	// 得到指定布局中的子view对象.
	public View getResView(View layout, String widgetName) {
		return layout.findViewById(getRestViewID(widgetName));
	}

	// 得到drawable的id
	public int getDrawableId(String imgName) {
		return res.getIdentifier(imgName, "drawable", apkPackageName);
	}

	// 获得指定资源的drawable对象.
	public Drawable getResDrawable(String imgName) {
		return res.getDrawable(getDrawableId(imgName));
	}

	// 获得资源id.
	public int getResStringId(String stringName) {
		return res.getIdentifier(stringName, "string", apkPackageName);
	}

	// 获得指定资源的字符串.
	public String getResString(String stringName) {
		return res.getString(getResStringId(stringName));
	}

	// 获得特点的动画资源的id.
	public int getResAnimId(String animationName) {
		return res.getIdentifier(animationName, "anim", apkPackageName);
	}

	// 获得指定名称动画的Xml文件.
	public XmlPullParser getResApkAnimXml(String animationName) {
		XmlPullParser xmlParser = res.getAnimation(getResAnimId(animationName));
		return xmlParser;
	}

	// 生成第三方apk的动画资源.
	public Animation getResAnim(Context c, String animationName) {
		Animation anim = null;

		XmlPullParser parser = getResApkAnimXml(animationName);
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {
			anim = createAnimationFromXml(c, parser, null, attrs);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			((XmlResourceParser) parser).close();
		}
		return anim;
	}

	// 由动画Xml生成动画资源.
	private Animation createAnimationFromXml(Context c,
			XmlPullParser parser, AnimationSet parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		Animation anim = null;
		int type;
		int depth = parser.getDepth();
		// Reads until the end tag at the starting depth or the end of the document, so a recursive
		// call for a set consumes exactly that set's children.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("set")) {
				anim = new AnimationSet(c, attrs);
				// The recursive call adds the children to this set and anim stays the set, so
				// "<set><alpha/><scale/></set>" returns one AnimationSet holding two animations.
				createAnimationFromXml(c, parser, (AnimationSet) anim, attrs);
			} else if (name.equals("alpha")) {
				anim = new AlphaAnimation(c, attrs);
			} else if (name.equals("scale")) {
				anim = new ScaleAnimation(c, attrs);
			} else if (name.equals("rotate")) {
				anim = new RotateAnimation(c, attrs);
			} else if (name.equals("translate")) {
				anim = new TranslateAnimation(c, attrs);
			} else {
				// Any other tag, such as an interpolator element, ends parsing with an unchecked
				// exception that getResAnim does not catch.
				throw new RuntimeException("Unknown animation name: "
						+ parser.getName());
			}

			if (parent != null) {
				parent.addAnimation(anim);
			}
		}
		return anim;
	}

	// 得到color的id.
	public int getResColorId(String colorName) {
		return res.getIdentifier(colorName, "color", apkPackageName);
	}

	// 得到指定颜色的值
	public int getResColor(String colorName) {
		return res.getColor(getResColorId(colorName));
	}

	// 得到尺寸的id
	public int getResDimensId(String dimenName) {
		return res.getIdentifier(dimenName, "dimen", apkPackageName);
	}

	// 得到尺寸的大小
	public float getResDimens(String dimenName) {
		// getDimension returns the value in pixels, scaled for the current display metrics.
		return res.getDimension(getResDimensId(dimenName));
	}

	// 得到数组的id
	public int getResArrayId(String arrayName) {
		return res.getIdentifier(arrayName, "array", apkPackageName);
	}

	// 得到特点的style资源
	public int getResStyle(String name) {
		return res.getIdentifier(name, "style", apkPackageName);
	}

	// 返回指定的raw文件的Id
	public int getResRawId(String rawName) {
		return res.getIdentifier(rawName, "raw", apkPackageName);
	}

	// 获取boolean的id
	public int getResBooleanId(String resName) {
		return res.getIdentifier(resName, "bool", apkPackageName);
	}

	public boolean getRestRoolean(String resName) {
		return res.getBoolean(getResBooleanId(resName));
	}

}
