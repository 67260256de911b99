package com.aldaza.apphelper.entity;

/**
 * One quick-launch slot: the app stored at a position 0-9. The icon is Base64 PNG text. Stored in
 * the "APPLICATION_DIRECT" table by ApplicationDirectDao, and as JSON in child mode.
 */
public class ApplicationDirect {
    /**
     * Null until inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    /**
     * A primitive, so an unset slot is 0, which is itself a valid position.
     */
    private int position;
    private String name;
    private String packageName;
    private String icon;

    /**
     * Arguments follow the table's column order, which readEntity relies on.
     */
    public ApplicationDirect(Long id, int position, String name, String packageName, String icon) {
        this.id = id;
        this.position = position;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    /**
     * Leaves id null, so inserting the result gets a fresh key.
     */
    public ApplicationDirect() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
