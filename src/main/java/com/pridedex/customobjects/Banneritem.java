/*
 * Holds one banner: an image reference, a target and a target id, all set in the constructor and
 * only read through getters.
 */
package com.pridedex.customobjects;

public class Banneritem {
    private String image;
    private String target;
    private String target_id;

    public Banneritem(String image, String target, String target_id){
        this.image = image;
        this.target = target;
        this.target_id = target_id;
    }

    public String getImage(){
        return this.image;
    }

    public String getTarget(){
        return this.target;
    }

    public String getTargetId(){
        return this.target_id;
    }

}
