package com.bravinor.store.edit.Beans;

/**
 * The type Cloud space bean.
 */
public class CloudSpaceBean {
    /**
     * Field names keep their underscored spelling so they match the keys they are mapped from;
     * renaming one changes which key fills it.
     */
    private String team_contacts;
    private String id;
    private String type;
    private String acre;
    private String address;
    private String team_username;
    private String company_username;
    private String photo;
    private String remark;
    private String edit_username;
    private String edit_contacts;
    private String company_contacts;
    private String create_username;
    private String create_contacts;
    private String name;
    private String lat;
    private String create_date;
    private String edit_date;
    private String lon;
    /**
     * Kept with this spelling on purpose; the getter and setter follow it, so correcting it would
     * change the property name.
     */
    private String spary;
    private String speed;
    private String startPoint;
    private String isReverse;
    private String obstacleMethod;
    private String workZoom;
    private String obstacleZoom;
    private String isSweep;
    private String url;
    private String dotType;
    /**
     * Every field is held as a String, so numeric or flag values such as lat, lon, speed, yaw and
     * isReverse must be parsed by callers, and any of them may be null when unset.
     */
    private String yaw;

    /**
     * Gets team contacts.
     *
     * @return the team contacts
     */
    public String getTeam_contacts() {
        return team_contacts;
    }

    /**
     * Sets team contacts.
     *
     * @param team_contacts the team contacts
     */
    public void setTeam_contacts(String team_contacts) {
        this.team_contacts = team_contacts;
    }

    /**
     * Gets address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Sets address.
     *
     * @param address the address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Gets team username.
     *
     * @return the team username
     */
    public String getTeam_username() {
        return team_username;
    }

    /**
     * Sets team username.
     *
     * @param team_username the team username
     */
    public void setTeam_username(String team_username) {
        this.team_username = team_username;
    }

    /**
     * Gets photo.
     *
     * @return the photo
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * Sets photo.
     *
     * @param photo the photo
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Gets remark.
     *
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * Sets remark.
     *
     * @param remark the remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Gets lon.
     *
     * @return the lon
     */
    public String getLon() {
        return lon;
    }

    /**
     * Sets lon.
     *
     * @param lon the lon
     */
    public void setLon(String lon) {
        this.lon = lon;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets url.
     *
     * @param url the url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets create username.
     *
     * @return the create username
     */
    public String getCreate_username() {
        return create_username;
    }

    /**
     * Sets create username.
     *
     * @param create_username the create username
     */
    public void setCreate_username(String create_username) {
        this.create_username = create_username;
    }

    /**
     * Gets dot type.
     *
     * @return the dot type
     */
    public String getDotType() {
        return dotType;
    }

    /**
     * Sets dot type.
     *
     * @param dotType the dot type
     */
    public void setDotType(String dotType) {
        this.dotType = dotType;
    }

    /**
     * Gets edit username.
     *
     * @return the edit username
     */
    public String getEdit_username() {
        return edit_username;
    }

    /**
     * Sets edit username.
     *
     * @param edit_username the edit username
     */
    public void setEdit_username(String edit_username) {
        this.edit_username = edit_username;
    }

    /**
     * Gets edit contacts.
     *
     * @return the edit contacts
     */
    public String getEdit_contacts() {
        return edit_contacts;
    }

    /**
     * Sets edit contacts.
     *
     * @param edit_contacts the edit contacts
     */
    public void setEdit_contacts(String edit_contacts) {
        this.edit_contacts = edit_contacts;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets acre.
     *
     * @return the acre
     */
    public String getAcre() {
        return acre;
    }

    /**
     * Sets acre.
     *
     * @param acre the acre
     */
    public void setAcre(String acre) {
        this.acre = acre;
    }

    /**
     * Gets create contacts.
     *
     * @return the create contacts
     */
    public String getCreate_contacts() {
        return create_contacts;
    }

    /**
     * Sets create contacts.
     *
     * @param create_contacts the create contacts
     */
    public void setCreate_contacts(String create_contacts) {
        this.create_contacts = create_contacts;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets create date.
     *
     * @return the create date
     */
    public String getCreate_date() {
        return create_date;
    }

    /**
     * Sets create date.
     *
     * @param create_date the create date
     */
    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    /**
     * Gets edit date.
     *
     * @return the edit date
     */
    public String getEdit_date() {
        return edit_date;
    }

    /**
     * Sets edit date.
     *
     * @param edit_date the edit date
     */
    public void setEdit_date(String edit_date) {
        this.edit_date = edit_date;
    }

    /**
     * Gets lat.
     *
     * @return the lat
     */
    public String getLat() {
        return lat;
    }


    /**
     * Sets lat.
     *
     * @param lat the lat
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * Gets company contacts.
     *
     * @return the company contacts
     */
    public String getCompany_contacts() {
        return company_contacts;
    }

    /**
     * Sets company contacts.
     *
     * @param company_contacts the company contacts
     */
    public void setCompany_contacts(String company_contacts) {
        this.company_contacts = company_contacts;
    }

    /**
     * Gets company username.
     *
     * @return the company username
     */
    public String getCompany_username() {
        return company_username;
    }

    /**
     * Sets company username.
     *
     * @param company_username the company username
     */
    public void setCompany_username(String company_username) {
        this.company_username = company_username;
    }

    /**
     * These accessors, like the ones above, only store and return the value and do no checking or
     * conversion.
     */
    public String getSpary() {
        return spary;
    }

    public void setSpary(String spary) {
        this.spary = spary;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getIsReverse() {
        return isReverse;
    }

    public void setIsReverse(String isReverse) {
        this.isReverse = isReverse;
    }

    public String getObstacleMethod() {
        return obstacleMethod;
    }

    public void setObstacleMethod(String obstacleMethod) {
        this.obstacleMethod = obstacleMethod;
    }

    public String getWorkZoom() {
        return workZoom;
    }

    public void setWorkZoom(String workZoom) {
        this.workZoom = workZoom;
    }

    public String getObstacleZoom() {
        return obstacleZoom;
    }

    public void setObstacleZoom(String obstacleZoom) {
        this.obstacleZoom = obstacleZoom;
    }

    public String getIsSweep() {
        return isSweep;
    }

    public void setIsSweep(String isSweep) {
        this.isSweep = isSweep;
    }

    public String getYaw() {
        return yaw;
    }

    public void setYaw(String yaw) {
        this.yaw = yaw;
    }
}
