/*
 * Holds one user as a set of strings filled field by field through setters. It has no getters and
 * no Jackson annotations, so the values set here cannot be read back through this class as shown.
 */
package com.lorrilix.nexgtv.models;

/**
 * The signed-in user as kept in the local database's user table (DataBaseHelper.getAllUserData).
 */
public class LoginBean {
    private String id;
    private String username;
    private String first_name;
    private String last_name;
    private String mobile;
    private String email;
    private String dob;
    private String user_image;

    /**
     * None of the setters validates or converts its value; null is stored as given.
     */
    public void setId(String id) { this.id = id; }
    public void setUsername(String username) { this.username = username; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setEmail(String email) { this.email = email; }
    public void setDob(String dob) { this.dob = dob; }
    public void setUser_image(String user_image) { this.user_image = user_image; }
}
