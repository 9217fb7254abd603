/*
 * Holds one answer sheet. Its test, user, sheet number, image_url, order and product are fixed at
 * construction. The lot id and upload status can change later. It is Serializable so a list of
 * sheets can travel as the "data" Intent extra, as the tests send them.
 */
package com.TalviMex.android.tcyclassrooms.model;

import java.io.Serializable;

/** One answer sheet's image and what the server files it under. upload_status is "1" once uploaded. */
public class UploadSheetBean implements Serializable {
    private final String testId, user_id, sheetNumber, image_url, order_id, product_id;
    /**
     * These two alone have setters, so the lot and status can change after the sheet is made; the
     * rest are final.
     */
    private String paper_lot_id, upload_status;

    public UploadSheetBean(String testId, String user_id, String sheetNumber, String image_url,
                           String paper_lot_id, String order_id, String product_id, String upload_status) {
        this.testId = testId;
        this.user_id = user_id;
        this.sheetNumber = sheetNumber;
        this.image_url = image_url;
        this.paper_lot_id = paper_lot_id;
        this.order_id = order_id;
        this.product_id = product_id;
        this.upload_status = upload_status;
    }

    public String getTestId() {
        return testId;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getSheetNumber() {
        return sheetNumber;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getPaper_lot_id() {
        return paper_lot_id;
    }

    public void setPaper_lot_id(String paper_lot_id) {
        this.paper_lot_id = paper_lot_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }
}
