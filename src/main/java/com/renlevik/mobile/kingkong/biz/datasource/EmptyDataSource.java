/*
 * Declares an AbstractDataSource subclass that adds no state or behaviour of its own.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;

public class EmptyDataSource extends AbstractDataSource
{
}
