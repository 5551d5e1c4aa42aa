package com.dalrator.service.apis.bean;

import java.util.List;

/**
 * 一条广告：图片（image_content 与标签）或视频（mp4_content）。按内容比较相等
 */
public class AdBean {

    private String id;
    private String image_content;
    private String mp4_content;
    private List<AdImageTagBean> tag;

    public String getImage_content() {
        return image_content;
    }

    public String getMp4_content() {
        return mp4_content;
    }

    public List<AdImageTagBean> getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdBean)) return false;
        AdBean that = (AdBean) o;
        return AdImageTagBean.equal(id, that.id) && AdImageTagBean.equal(image_content, that.image_content)
                && AdImageTagBean.equal(mp4_content, that.mp4_content) && AdImageTagBean.equal(tag, that.tag);
    }

    @Override
    public int hashCode() {
        int result = id == null ? 0 : id.hashCode();
        result = 31 * result + (image_content == null ? 0 : image_content.hashCode());
        result = 31 * result + (mp4_content == null ? 0 : mp4_content.hashCode());
        return 31 * result + (tag == null ? 0 : tag.hashCode());
    }
}
