package PrivoVia.ec;

/**
  * The Java / C Engine JNI wrapper for native DocValidatorStep access. A docValidator step
  */
@SuppressWarnings("JavaDoc")
class NDocValidatorStep extends NStep implements ICOptionsInterface {
/// Internal Object Pointers
    /** Internal Ref to the doc validator step */
    private int pDocValidatorStep = 0;
    /** Internal Ref to the options object */
    private ICOptionsInterface COptionsInterface = null;
    /** Internal Ref to the options interface */
    private int pOptionsInterface = 0;
    /** Internal Ref to the options' ref count pointer */
    private int pRefCount = 0;

/// Fields
/** The nproject object */
    private NProject nproject = null;
    private IOptions opts = null;


/**
  * Wrap a DocValidatorStep
  * @param pDVS The pointer to the native doc validator step
  * @param nStepType The step type of this object
  * @param pProject The containing native project object
*/
    NDocValidatorStep(int pDVS, int nStepType, NProject pProject)
    {
        super(pDVS, nStepType, pProject);
        pDocValidatorStep = pDVS;
        nproject = pProject;
        // Must run in the body, not earlier. The initializers that zero pOptionsInterface and
        // pRefCount run after super(), so values set before then would be reset.
        setCPtrs();
}

/* Options */
    IOptions getOptions()
    {
        // No options without a native step pointer. Otherwise one Options is built over this
        // object, as an ICOptionsInterface, and then reused.
        if ((0 == pDocValidatorStep))
          return null;
        if (opts == null)
            opts = new Options(this);
        return opts;
    }

/* ValidatorType */
/** @param pSet The value for this property */
        native void setValidatorType(String pSet);

/** @return The value for this property */
        native String getValidatorType();

/* ConnectInfo */
/** @param pSet The value for this property */
        native void setConnectInfo(String pSet);

/** @return The value for this property */
        native String getConnectInfo();

/** @return The count of validators that are installed */
        native int getInstalledValidatorCount();

/** @return The name of the indexed installed validator */
        native String getInstalledValidator(int nIndex);

/**
  * Get private data.
  * @return The internal pointer to the native object
  */
    @Override
    public int getCPtr()
    {
        return pDocValidatorStep;
    }
    /**
     * Stays 0 until setCPtrs(int, int) supplies the options interface pointer.
     */
    public int getCOptionsPtr()
    {
        return pOptionsInterface;
    }
    public int getCRefCountPtr()
    {
        return pRefCount;
    }
        native boolean setCPtrs();
    public void setCPtrs(int pOi, int pRc)
    {
        // The only place the options pointers are set. getCOptionsPtr and getCRefCountPtr return
        // them unchanged.
        pOptionsInterface = pOi;
        pRefCount = pRc;
    }
}
