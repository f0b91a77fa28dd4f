// Stand-in: hands on to the served com.l2fprod.common.beans.BeanBinder with the constructor the plug-in calls.
package com.l2fprod.common.demo;

import com.l2fprod.common.beans.DefaultBeanInfoResolver;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.beans.BeanInfo;

public class BeanBinder extends com.l2fprod.common.beans.BeanBinder {

	public BeanBinder(Object bean, PropertySheetPanel sheet, BeanInfo beanInfo) {
		super(withBeanInfo(bean, beanInfo), sheet, beanInfo);
	}

	/** The served binder looks the bean info up by the bean's class: give it this one. */
	private static Object[] withBeanInfo(Object bean, BeanInfo beanInfo) {
		DefaultBeanInfoResolver.addBeanInfo(bean.getClass(), beanInfo);
		return new Object[] { bean };
	}
}
