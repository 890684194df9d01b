package PrivoVia.ec;

/// The members shared by the project/step variable store and the expression variable store.
interface NVariableInterface {
    int getCount();
    String getName(int index);
    void setName(int index, String name);
    String getType(int index);
    void setType(int index, String type);
    String getDescription(int index);
    void setDescription(int index, String description);
    String getValue(int index);
    void setValue(int index, String value);
    void Add(String name, String type, String description, String value);
    void Remove(String name);
}
