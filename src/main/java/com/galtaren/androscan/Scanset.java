/*
 * Plain holder for one scan row; Scan.DisplaySKUDetails fills it from the table and ScanAdapter
 * reads it to draw list items.
 */
package com.galtaren.androscan;

public class Scanset {

    String b_no, sku, skuDate;
    int count;


    public Scanset() {
    }

    /**
     * The argument order is b_no, sku, skuDate, count, whereas the table stores Count before
     * skuDate.
     */
    public Scanset(String b_no,String sku, String skuDate, int count)
    {
        this.b_no=b_no;
        this.sku = sku;
        this.skuDate = skuDate;
        this.count = count;
    }

    public String getB_no() {
        return b_no;
    }

    public void setB_no(String b_no) {
        this.b_no = b_no;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSkuDate() {
        return skuDate;
    }

    public void setSkuDate(String skuDate) {
        this.skuDate = skuDate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


}
