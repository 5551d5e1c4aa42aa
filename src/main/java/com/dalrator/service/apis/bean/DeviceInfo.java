/*
 * Plain holder for the device details that ApiService.getDeviceInfo returns inside a ResultBean;
 * each field has only a getter and a setter, with no validation or derived values.
 */
package com.dalrator.service.apis.bean;

public class DeviceInfo {

    /**
     * Every field is a String, identifiers and table number included, so values stay exactly as
     * delivered and nothing here parses or checks them.
     */
    private String shop_id;
    private String device_code;
    private String store_id;
    private String business_id;
    private String table_num;
    private String image_code;
    private String description;

    public String getImage_code() {
        return image_code;
    }

    public void setImage_code(String image_code) {
        this.image_code = image_code;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getDevice_code() {
        return device_code;
    }

    public void setDevice_code(String device_code) {
        this.device_code = device_code;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getTable_num() {
        return table_num;
    }

    public void setTable_num(String table_num) {
        this.table_num = table_num;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
