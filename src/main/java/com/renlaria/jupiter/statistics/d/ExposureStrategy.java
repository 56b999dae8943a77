/*
 * Groups a Converter, a per-element exposability test and exposure bounds for T.
 */
package com.renlaria.jupiter.statistics.d;

public interface ExposureStrategy<T> {

    public Converter<T> getConverter();

    public boolean isExposable(T element);

    public ExposureBounds getExposureBounds();

}
