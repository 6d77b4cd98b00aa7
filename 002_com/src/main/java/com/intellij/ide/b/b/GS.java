package com.intellij.ide.b.b;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;

/**
 * The guest's licensing session for a host product that no licensed plugin of the host names: it keeps what the
 * host told about the product and its plugins. It grants nothing by itself; the licence checks of its base stay in force.
 */
public class GS extends GW {
  private final com.intellij.ide.b.k descriptor;
  private final String productCode;
  private final int sessionNumber;
  private final String release;
  private final String clientName;
  private final Collection items;
  private final String licenseServerUrl;
  private final Future pendingProject;
  private final BiConsumer onStart;
  private final BiConsumer onLicensed;
  private final File cacheDir;

  public GS(com.intellij.ide.b.k descriptor, String productCode, int sessionNumber, String release, String clientName,
            Collection items, String licenseServerUrl, Future pendingProject, BiConsumer onStart, BiConsumer onLicensed,
            long key, File cacheDir) {
    super(new t(() -> null), key);
    this.descriptor = descriptor;
    this.productCode = productCode;
    this.sessionNumber = sessionNumber;
    this.release = release;
    this.clientName = clientName;
    this.items = items;
    this.licenseServerUrl = licenseServerUrl;
    this.pendingProject = pendingProject;
    this.onStart = onStart;
    this.onLicensed = onLicensed;
    this.cacheDir = cacheDir;
  }

  public String getProductCode() { return productCode; }
  public String getLicenseServerUrl() { return licenseServerUrl; }
  public Collection getItems() { return items; }
}
