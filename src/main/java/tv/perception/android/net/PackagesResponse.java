/*
 * Holds the account's packages and, in afterProcess, hands them to AppConfig after the base class
 * processing. The getter returns the same deserialised list.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.settings.AppConfig;
import tv.perception.android.model.Package;

/**
 * The account's packages; they replace the ones AppConfig holds.
 */
public class PackagesResponse extends ApiResponse {

    @JsonProperty("packages")
    private ArrayList<Package> packages;

    @Override
    public void afterProcess() {
        super.afterProcess();
        // This answer carries no initial package id, so the one AppConfig already reports is
        // passed back in unchanged.
        AppConfig.setPackages(packages, AppConfig.getInitialPackageId());
    }

    public ArrayList<Package> getPackages() {
        return packages;
    }
}
