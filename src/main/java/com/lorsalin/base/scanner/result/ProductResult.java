/*
 * Holds the product code from a ZXing product parse result as an immutable, serializable scan
 * result, keeping both the raw ID and the library's normalized form of it.
 */
package com.lorsalin.base.scanner.result;

import com.google.zxing.client.result.ProductParsedResult;

public class ProductResult extends Result {
    private final String productID;
    private final String normalizedProductID;

    public ProductResult(ProductParsedResult parsedResult) {
        productID = parsedResult.getProductID();
        normalizedProductID = parsedResult.getNormalizedProductID();
    }

    public String getProductID() {
        return productID;
    }

    public String getNormalizedProductID() {
        return normalizedProductID;
    }
}
