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

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }
    public String getUser_image() { return user_image; }
    public void setUser_image(String user_image) { this.user_image = user_image; }
}
