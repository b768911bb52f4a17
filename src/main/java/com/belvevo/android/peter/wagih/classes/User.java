/*
 * Builds a user profile from a server JSON object. The JSONObject constructor reads each key in
 * its own try block, so a missing or mistyped key affects only that field, which keeps its default
 * or a fallback. The raw object is kept so setUserType can build a nested Vet (type 1) or Kennel
 * (type 2) from it. Dogs become Dogdetails entries, and the creation date is turned into display
 * text through UtilityClass.createdDate. A private AsyncTask can fetch a picture over HTTP and
 * store it in profileImage when it finishes.
 */
package com.belvevo.android.peter.wagih.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Package-private, so classes in this package can read them directly; any id whose key is
     * missing stays 0.
     */
    int userId, countrId, cityId, kennelId, clinicOwnerId;
    String name, email, doctorDegree, experiance, profilePicPath, createDate, countryName, cityName;
    boolean isVet, isKennel, isOwner;
    /**
     * Starts as an empty list; setDogs(JSONArray) appends to it, while setDogs(ArrayList) swaps in
     * the caller's list.
     */
    ArrayList<Dogdetails> dogs = new ArrayList<Dogdetails>();
    /**
     * userType decides which nested object setUserType builds; isFriend is only set through its
     * setter, never from the JSON here.
     */
    private int userType, isFriend;
    private Vet vetObject;
    private Kennel kennelObject;
    /**
     * Raw JSON given to the constructor, kept so setUserType can read VetData or KennelData; null
     * for users made with the no-argument constructor.
     */
    private JSONObject userObject;
    public Bitmap profileImage;
    /**
     * Starts null and is filled only through setImagePosts.
     */
    public ArrayList<ImageDetails> imagePosts;

    public ArrayList<ImageDetails> getImagePosts() {
        return imagePosts;
    }

    public void setImagePosts(ArrayList<ImageDetails> imagePosts) {
        this.imagePosts = imagePosts;
    }

    /**
     * Leaves every field at its default and userObject null, so a later setUserType on such a user
     * builds no Vet or Kennel.
     */
    public User() {
    }

    public User(JSONObject user) {
        // Must be stored before setUserType runs further down, because that setter reads
        // userObject to build the nested Vet or Kennel.
        userObject = user;
        try {
            this.setUserId(user.getInt("Id"));
        } catch (Exception e) {
            // A failure here leaves userId at 0.
            Log.e("User Constructor", "user id Not set");
        }

        try {
            this.setName(user.getString("Name"));
        } catch (Exception e) {
            this.setName("Unknown user Name");
        }
        try {
            // Id and name share one try block, so if CountryId is missing or not numeric,
            // CountryName is skipped too and stays null; the city block below works the same way.
            this.setCountrId(user.getInt("CountryId"));
            this.setCountryName(user.getString("CountryName"));
        } catch (Exception e) {
            Log.e("user Constructor", "Country Id Not set");
        }
        try {
            this.setCityId(user.getInt("CityId"));
            this.setCityName(user.getString("CityName"));
        } catch (Exception e) {
            Log.e("user Constructor", "City Id Not set");

        }
        try {
            this.setDoctorDegree(user.getString("DoctorDegree"));
        } catch (Exception e) {
            // A missing degree or experience becomes an empty string rather than null.
            this.setDoctorDegree("");
        }
        try {
            this.setExperiance(user.getString("Experince"));
        } catch (Exception e) {
            this.setExperiance("");
        }

        try {
            // On failure profilePicPath stays null and only a log line is written.
            this.setProfilePicPath(user.getString("ProfilePicPath"));
        } catch (Exception e) {
            Log.e("user Constructor", " Profile Pic  Not set");
        }
        try {
            this.setKennelId(user.getInt("KennelId"));
            this.getKennelId();
        } catch (Exception e) {

        }
        try{
            // A missing ClinicOwnedId key leaves clinicOwnerId at 0 with nothing logged.
            this.setClinicOwnerId(user.getInt("ClinicOwnedId"));
        }catch (Exception e){}
        try{
            // Expects the /Date(millis+offset)/ form; createdDate turns it into text such as Mar 5
            // at 3:07 PM, and any parse failure leaves createDate null without logging.
            String date = user.getString("CreateDate");
            this.setCreateDate(UtilityClass.createdDate(date));
        }catch (Exception e){}


        try {
            // Runs after userObject is set, so a type of 1 or 2 also builds vetObject or
            // kennelObject from the same JSON.
            this.setUserType(user.getInt("UserType"));
        } catch (Exception e) {
            Log.e("user Constructor", " user type  Not set");
        }

        try {
            // Each role flag falls back to false when its key is missing or not a boolean.
            this.setVet(user.getBoolean("IsVet"));
        } catch (Exception e) {
            this.setVet(false);
        }
        try {
            this.setKennel(user.getBoolean("IsKennel"));
        } catch (Exception e) {
            this.setKennel(false);
        }
        try {
            this.setOwner(user.getBoolean("IsOwner"));

        } catch (Exception e) {
            this.setOwner(false);

        }

        try {
            // Only JSONException is caught here: a missing Dogs key, or a bad element part way
            // through, replaces the list with a fresh empty one and discards any dogs already
            // appended.
            this.setDogs(user.getJSONArray("Dogs"));

        } catch (JSONException e) {
            this.setDogs(new ArrayList<Dogdetails>());
            e.printStackTrace();
        }

    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCountrId() {
        return countrId;
    }

    public void setCountrId(int countrId) {
        this.countrId = countrId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getKennelId() {
        return kennelId;
    }

    public void setKennelId(int kennelId) {
        this.kennelId = kennelId;
    }

    public int getClinicOwnerId() {
        return clinicOwnerId;
    }

    public void setClinicOwnerId(int clinicOwnerId) {
        this.clinicOwnerId = clinicOwnerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDoctorDegree() {
        return doctorDegree;
    }

    public void setDoctorDegree(String doctorDegree) {
        this.doctorDegree = doctorDegree;
    }

    public String getExperiance() {
        return experiance;
    }

    public void setExperiance(String experiance) {
        this.experiance = experiance;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isVet() {
        return isVet;
    }

    public void setVet(boolean isVet) {
        this.isVet = isVet;
    }

    public boolean isKennel() {
        return isKennel;
    }

    public void setKennel(boolean isKennel) {
        this.isKennel = isKennel;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public ArrayList<Dogdetails> getDogs() {
        return dogs;
    }

    /**
     * Appends one Dogdetails per array element to the existing list without clearing it, so
     * calling it twice duplicates entries; an element that is not an object throws JSONException
     * and stops the loop, with earlier elements already added.
     */
    public void setDogs(JSONArray dogs) throws JSONException {
        for (int i = 0; i < dogs.length(); i++) {
            Dogdetails tempDog = new Dogdetails(dogs.getJSONObject(i));
            this.dogs.add(tempDog);
        }
    }

    /**
     * doInBackground fetches uri[0] on a worker thread and onPostExecute stores the result on the
     * UI thread; only the first argument is used.
     */
    private class GetProfileImageData extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            Bitmap bitmap = null;
            try {

                HttpResponse response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 response is decoded; any other status closes the entity stream so the
                // connection is released, and the result stays null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    byte[] bitmapdata = out.toByteArray();
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // onPostExecute then ignores it.
                    bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0,
                            bitmapdata.length);
                    out.close();

                } else {
                    // Closes the connection.
                    response.getEntity().getContent().close();
                }
            } catch (Exception e) {
            }
            // Any network or I/O exception is swallowed above, so failure shows up only as a null
            // bitmap.
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result leaves any earlier profileImage in place.
            if(result != null)
                setProfileImage(result);
        }

    }

    public Bitmap getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(Bitmap profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through getDogs.
     */
    public void setDogs(ArrayList<Dogdetails> dogs) {
        this.dogs = dogs;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
        // getting vet object
        if (this.userType == 1) {
            try {

                // userObject is null for users made with the no-argument constructor; then the
                // type is stored but no nested object is built.
                if (this.userObject != null)
                    this.vetObject = new Vet(this.userObject
                            .getJSONObject("VetData"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getting kennel object
        else {
            try {
                if (this.userType == 2)
                    if (this.userObject != null)
                        this.kennelObject = new Kennel(
                                this.userObject.getJSONObject("KennelData"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public Vet getVetObject() {
        return vetObject;
    }

    public void setVetObject(Vet vetObject) {
        this.vetObject = vetObject;
    }

    public Kennel getKennelObject() {
        return kennelObject;
    }

    public void setKennelObject(Kennel kennelObject) {
        this.kennelObject = kennelObject;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing User, as in user.new Vet(json);
     * fields missing from the JSON keep their defaults of 0 or null.
     */
    public class Vet {
        int Id, CountryId, CityId;
        String Name, Address, CountryName, CityName, ProfilePicPath, CreateDate;

        /**
         * Returns this instance itself, not a copy.
         */
        public Vet getVetObject() {
            return this;
        }

        public int getId() {
            return Id;
        }

        public void loljksanckasnc() {
        }

        public void setId(int id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public int getCountryId() {
            return CountryId;
        }

        public void setCountryId(int countryId) {
            CountryId = countryId;
        }

        public String getCountryName() {
            return CountryName;
        }

        public void setCountryName(String countryName) {
            CountryName = countryName;
        }

        public int getCityId() {
            return CityId;
        }

        public void setCityId(int cityId) {
            CityId = cityId;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public String getProfilePicPath() {
            return ProfilePicPath;
        }

        public void setProfilePicPath(String profilePicPath) {
            ProfilePicPath = profilePicPath;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCreateDate(String createDate) {
            CreateDate = createDate;
        }

        public Vet() {
        }

        public Vet(JSONObject vet) {
            // Each key has its own try block, so one missing or mistyped key leaves only that
            // field unset; failures print a stack trace and parsing goes on.
            try {
                this.setId(vet.getInt("Id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setName(vet.getString("Name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setAddress(vet.getString("Address"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCountryId(vet.getInt("CountryId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCountryName(vet.getString("CountryName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCityId(vet.getInt("CityId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCityName(vet.getString("CityName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setProfilePicPath(vet.getString("ProfilePicPath"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                this.setCreateDate(vet.getString("CreateDate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner, non-static class filled from the KennelData object, the same way as Vet; missing keys
     * leave fields at 0, null or false.
     */
    public class Kennel {
        int Id, CountryId, CityId;
        String Name, BreedName, StartDate, Website, Address, CountryName, CityName, Champions, ProfilePicPath, CreateDate, BreedTypes;
        /**
         * Stays false unless the JSON holds a boolean IsRegistered.
         */
        boolean IsRegistered;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getBreedName() {
            return BreedName;
        }

        public void setBreedName(String breedName) {
            BreedName = breedName;
        }

        public String getStartDate() {
            return StartDate;
        }

        public void setStartDate(String startDate) {
            StartDate = startDate;
        }

        public String getWebsite() {
            return Website;
        }

        public void setWebsite(String website) {
            Website = website;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public int getCountryId() {
            return CountryId;
        }

        public void setCountryId(int countryId) {
            CountryId = countryId;
        }

        public String getCountryName() {
            return CountryName;
        }

        public void setCountryName(String countryName) {
            CountryName = countryName;
        }

        public int getCityId() {
            return CityId;
        }

        public void setCityId(int cityId) {
            CityId = cityId;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public String getChampions() {
            return Champions;
        }

        public void setChampions(String champions) {
            Champions = champions;
        }

        public String getProfilePicPath() {
            return ProfilePicPath;
        }

        public void setProfilePicPath(String profilePicPath) {
            ProfilePicPath = profilePicPath;
        }

        public boolean isIsRegistered() {
            return IsRegistered;
        }

        public void setIsRegistered(boolean isRegistered) {
            IsRegistered = isRegistered;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCreateDate(String createDate) {
            CreateDate = createDate;
        }

        public String getBreedTypes() {
            return BreedTypes;
        }

        public void setBreedTypes(String breedTypes) {
            BreedTypes = breedTypes;
        }

        public Kennel() {
        }

        public Kennel(JSONObject kennel) {

            // As in Vet, each key is read on its own, so a bad key costs only that field and a
            // printed stack trace.
            try {
                this.setId(kennel.getInt("Id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setName(kennel.getString("Name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setBreedName(kennel.getString("BreedName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setStartDate(kennel.getString("StartDate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setWebsite(kennel.getString("Website"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setAddress(kennel.getString("Address"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCountryId(kennel.getInt("CountryId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCountryName(kennel.getString("CountryName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCityId(kennel.getInt("CityId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCityName(kennel.getString("CityName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setChampions(kennel.getString("Champions"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setProfilePicPath(kennel.getString("ProfilePicPath"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setIsRegistered(kennel.getBoolean("IsRegistered"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setCreateDate(kennel.getString("CreateDate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.setBreedTypes(kennel.getString("BreedTypes"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns this instance itself, not a copy.
         */
        public Kennel getKennelObject() {
            return this;
        }
    }
}
