package PrivoVia.ec;

/**
  * The Java / C Engine JNI wrapper for native project DtsStep access. Wraps a single native project DTS package step
*/
@SuppressWarnings("UnusedDeclaration")
class NDtsStep extends NStep {
/// Fields
/** Internal Ref to the step */
    private int pDtsStep = 0;

/**
  * Wrap a DTS step
  * @param pDtsPackage The pointer to the native package step
  * @param nStepType The step type of this object
  * @param pProject The containing native project
  */
    NDtsStep(int pDtsPackage, int nStepType, NProject pProject)
    {
        super(pDtsPackage, nStepType, pProject);
        // The same pointer is passed to NStep and kept here, so getCPtr returns the DTS package
        // step pointer.
        pDtsStep = pDtsPackage;
}

/** @return The name of the DTS package */
        native String getPackageName();

/** @param pSet The name to set as the DTS package name */
        native void setPackageName(String pSet);

/** @return The location of the package */
        native int getPackageLocation();

/** @param pSet The new location of the package */
        native void setPackageLocation(int pSet);

/** @return The name of the server hosting the package */
        native String getServer();

/** @param pSet The name of the server hosting the package */
        native void setServer(String pSet);

/** @return The name of the database containing the package */
        native String getDatabase();

/** @param pSet The name of the database containing the package */
        native void setDatabase(String pSet);

/** @return The name of the file containing the package */
        native String getFile();

/** @param pSet The name of the file containing the package */
        native void setFile(String pSet);

/** @return The user name for the database or server */
        native String getUser();

/** @param pSet The user name for the database or server */
        native void setUser(String pSet);

/** @return The password associated with getUser() to access the server */
        native String getServerPassword();

/** @param pSet The password associated with getUser() to access the server */
        native void setServerPassword(String pSet);

/** @return The password of the package */
        native String getPackagePassword();

/** @param pSet The password of the package */
        native void setPackagePassword(String pSet);

/** @return The id of the package to use */
        native String getPackageId();

/** @param pSet Set the id of the package to use */
        native void setPackageId(String pSet);

/** @return The version identifier of the package */
        native String getPackageVersion();

/** @param pSet Sets the version identifier of the package */
        native void setPackageVersion(String pSet);

/* Methods */
        @Override
        int getCPtr()
        {
            // Overrides NStep so native calls on this step use the package step pointer, not a
            // base-class value.
            return pDtsStep;
        }
}
