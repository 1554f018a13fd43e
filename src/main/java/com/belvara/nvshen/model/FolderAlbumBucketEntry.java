/*
 * An album bucket identified by an integer id, with a display name and cover URL; equality and
 * hashing use only the id.
 */
package com.belvara.nvshen.model;

public class FolderAlbumBucketEntry {

    /**
     * 专辑ID
     */
    public int id;
    /**
     * 专辑名称
     */
    public String name;
    /**
     * 专辑封面缩略图URL
     */
    public String url = null;

    /**
     * 初始化Bucket_Id、Bucket_Name、Cover_Url
     * 
     * @param uri
     *            uri
     */
    public FolderAlbumBucketEntry(int id, String name, String uri) {
        this.id = id;
        this.name = ensureNotNull(name);
        this.url = uri;
    }

    /**
     * Leaves id at 0 and name null, so every entry built this way equals every other one and
     * shares hash 0.
     */
    public FolderAlbumBucketEntry(String uri) {
        this.url = uri;
    }

    /**
     * 方法描述：获取唯一的键值
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FolderAlbumBucketEntry) {
            FolderAlbumBucketEntry t = (FolderAlbumBucketEntry) obj;
            if (this.id == t.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps null to "" and passes other strings through.
     */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }
}
