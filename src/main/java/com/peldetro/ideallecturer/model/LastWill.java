/*
 * Holds one client ID string. The no-argument constructor leaves it null until setClient_ID
 * assigns it.
 */
package com.peldetro.ideallecturer.model;

public class LastWill {
    private String client_ID = null;
    public LastWill(){

    }
    public LastWill(String client_ID){
        this.client_ID = client_ID;
    }

    public String getClient_ID() {
        return client_ID;
    }

    public void setClient_ID(String client_ID) {
        this.client_ID = client_ID;
    }
}
