package PrivoVia.ec;

/**
  * This class contains the native support code for the JNI wrapper around the
  * Data Junction Engine - Java / C Engine Annotations object
  */
@SuppressWarnings("JavaDoc")
class NAnnotations {
/// Field
/** parent project */
    private NProject nproject = null;
/** parent step */
    private NStep nstep = null;

/**
  * Represents a collection of annotations.
  * @param pProject - Reference to the parent NProject
  * @param pStep Reference to the parent NStep (if any). Otherwise the Project-level annotations
  */
    NAnnotations(NProject pProject, NStep pStep)
    {
        // A null pStep makes this the project-level collection. A non-null pStep makes it the
        // step's own collection.
        nproject = pProject;
        nstep = pStep;
}

/**
  * @return The number of annotations in this collection.
*/
        native int getCount();

/** Get an annotation by index. The text of the annotation is returned, not an ICAnnotation.
  * @param index The index of the desired annotation
  * @return The text of the indexed annotation
*/
        native String getText(int index);

/** Adds the given text to a collection as text.
  * @param text The string to convert to an annotation, as text only
*/
        native void Add(String text);

/** Removes an annotation from the collection by index
  * @param index The index of the annotation to remove from the collection
*/
        native void Remove(int index);


/// Methods (extra state maintenance)
    int getCPtr()
    {
        // The native pointer is the step's when step-level and the project's otherwise. For that
        // reason nproject must be non-null whenever nstep is null.
        if (nstep != null)
            return nstep.getCPtr();
        else
            return  nproject.getCPtr();
    }

// Returns true if this is a step-level annotation collection
    boolean Local()
    {
        // Mirrors the pointer choice in getCPtr: true exactly when a step was supplied.
        if (nstep != null)
            return true;
        else
            return false;
    }

}
