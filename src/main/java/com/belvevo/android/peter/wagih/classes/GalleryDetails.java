/*
 * Builds two views of a gallery JSON object: it keeps the raw "DogsImages" and "PostsImages"
 * arrays and wraps each element in a DogwithImages or ImageDetails object, which it stores in an
 * ArrayList. All parsing happens once, in the constructor. The getters and setters only swap
 * references, so replacing a raw array through a setter does not rebuild the matching list.
 */
package com.belvevo.android.peter.wagih.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDetails {


    private JSONArray jsonArrayOfDogImages;
    private JSONArray jsonArrayOfImagePosts;
    private ArrayList<DogwithImages> dogsWithImagesArray;
    private ArrayList<ImageDetails> postImagesArray;

    public GalleryDetails(JSONObject jasonGallery){

        try {
            // Dogs are parsed before "PostsImages" is read, so a failure here leaves the post
            // array and the post list null as well.
            jsonArrayOfDogImages = jasonGallery.getJSONArray("DogsImages");
            dogsWithImagesArray = new ArrayList<>();
            for (int i = 0;i<jsonArrayOfDogImages.length();i++){
                DogwithImages tempDog = new DogwithImages(jsonArrayOfDogImages.getJSONObject(i));
                dogsWithImagesArray.add(tempDog);

            }

            jsonArrayOfImagePosts = jasonGallery.getJSONArray("PostsImages");
            postImagesArray = new ArrayList<>();
            for (int i = 0;i<jsonArrayOfImagePosts.length();i++){
                ImageDetails tempPostImage = new ImageDetails(jsonArrayOfImagePosts.getJSONObject(i));
                postImagesArray.add(tempPostImage);

            }

        } catch (JSONException e) {
            // A missing key or an element that is not an object stops parsing at that point, and
            // the constructor still returns normally. Whatever list was already assigned keeps the
            // items added so far, and later fields stay null. Example: if the third dog entry is
            // not an object, dogsWithImagesArray holds two dogs and both post fields are null.
            e.printStackTrace();
        }
    }

    public JSONArray getJsonArrayOfDogImages() {
        return jsonArrayOfDogImages;
    }

    public JSONArray getJsonArrayOfImagePosts() {
        return jsonArrayOfImagePosts;
    }

    public ArrayList<DogwithImages> getDogsWithImagesArray() {
        return dogsWithImagesArray;
    }

    public ArrayList<ImageDetails> getPostImagesArray() {
        return postImagesArray;
    }

    public void setJsonArrayOfDogImages(JSONArray jsonArrayOfDogImages) {
        this.jsonArrayOfDogImages = jsonArrayOfDogImages;
    }

    public void setJsonArrayOfImagePosts(JSONArray jsonArrayOfImagePosts) {
        this.jsonArrayOfImagePosts = jsonArrayOfImagePosts;
    }

    public void setDogsWithImagesArray(ArrayList<DogwithImages> dogsWithImagesArray) {
        this.dogsWithImagesArray = dogsWithImagesArray;
    }

    public void setPostImagesArray(ArrayList<ImageDetails> postImagesArray) {
        this.postImagesArray = postImagesArray;
    }
}
