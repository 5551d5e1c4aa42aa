package com.dalrator.service.apis.bean;

/**
 * 广告图片上的标签：名称与点开后的描述
 */
public class AdImageTagBean {

    private String name;
    private String descibe;

    public String getName() {
        return name;
    }

    public String getDescibe() {
        return descibe;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdImageTagBean)) return false;
        AdImageTagBean that = (AdImageTagBean) o;
        return equal(name, that.name) && equal(descibe, that.descibe);
    }

    @Override
    public int hashCode() {
        return 31 * (name == null ? 0 : name.hashCode()) + (descibe == null ? 0 : descibe.hashCode());
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
