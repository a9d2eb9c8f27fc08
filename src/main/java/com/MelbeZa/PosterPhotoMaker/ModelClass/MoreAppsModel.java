package com.MelbeZa.PosterPhotoMaker.ModelClass;

/**
 * One of the maker's other apps, as listed by the more-apps service and kept in the More_Apps
 * table. The icon is a file name, appended to the icon URL and used as the cached file's name.
 */
public class MoreAppsModel {

    String AssignAppID = "";
    String AssignAppName = "";
    String AssignAppPackage = "";
    String AssignAppIcon = "";
    String AssignAppDescription = "";

    public MoreAppsModel() {
    }

    public MoreAppsModel(String assignAppID, String assignAppName, String assignAppPackage, String assignAppIcon, String assignAppDescription) {
        AssignAppID = assignAppID;
        AssignAppName = assignAppName;
        AssignAppPackage = assignAppPackage;
        AssignAppIcon = assignAppIcon;
        AssignAppDescription = assignAppDescription;
    }

    public String getAssignAppID() {
        return AssignAppID;
    }

    public void setAssignAppID(String assignAppID) {
        AssignAppID = assignAppID;
    }

    public String getAssignAppName() {
        return AssignAppName;
    }

    public void setAssignAppName(String assignAppName) {
        AssignAppName = assignAppName;
    }

    public String getAssignAppPackage() {
        return AssignAppPackage;
    }

    public void setAssignAppPackage(String assignAppPackage) {
        AssignAppPackage = assignAppPackage;
    }

    public String getAssignAppIcon() {
        return AssignAppIcon;
    }

    public void setAssignAppIcon(String assignAppIcon) {
        AssignAppIcon = assignAppIcon;
    }

    public String getAssignAppDescription() {
        return AssignAppDescription;
    }

    public void setAssignAppDescription(String assignAppDescription) {
        AssignAppDescription = assignAppDescription;
    }
}
