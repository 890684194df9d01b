package PrivoVia.ec;

/**
* Annotations attached to a step of a project.
*/
public class Annotations implements IAnnotations {
    /**
     * Every call forwards to nas. While nas is null, reads return 0 or an empty string and writes
     * do nothing.
     */
    private NAnnotations nas = null;
    
    /**
     * project and step are passed unchanged to the native annotations object.
     */
    Annotations(NProject project, NStep step) {
        nas = new NAnnotations(project, step);
    }
    
    /**
    *  Gets annotation Count for dispositioned object.
    */
    public int getCount() {
        if (nas != null) {
            return nas.getCount();
        }
        return 0;
    }
    
    /**
    *  Gets annotation text
    */
    public String getText(int index) {
        if (nas != null) {
            return nas.getText(index);
        }
        return "";
    }

    
    /**
    *  Adds an annotation.
    */
    public void Add(String value) {
        if (nas != null) {
            nas.Add(value);
        }
    }

    /**
    *  Removes an annotation.
    */
    public void Remove(int startIndex) {
        if (nas != null) {
            nas.Remove(startIndex);
        }
    }
    
}
