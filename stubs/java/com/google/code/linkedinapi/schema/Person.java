// Stand-in for linkedin-j's Person: the profile of a LinkedIn member.
package com.google.code.linkedinapi.schema;

public class Person {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String publicProfileUrl;

    public Person(String id, String firstName, String lastName, String publicProfileUrl) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.publicProfileUrl = publicProfileUrl;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPublicProfileUrl() {
        return publicProfileUrl;
    }
}
