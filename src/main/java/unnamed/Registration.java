/*
 * The constructor requires the passed list to be empty and throws CommonUtils.indexError(0, list)
 * otherwise. It then appends the new object to owner.registrations. count and registered keep
 * their defaults.
 */
package unnamed;

import java.util.ArrayList;

public final class Registration {
   public final RegistrationOwner owner;
   public final ArrayList items = new ArrayList();
   public int count;
   public boolean registered;

    public Registration(RegistrationOwner owner, ArrayList list) {
       if (list.size() > 0) {
          throw CommonUtils.indexError(0, list);
       }

       if (list.size() > 0) {
          throw CommonUtils.indexError(0, list);
       }

       ArrayList registrations = owner.registrations;
       if (!registrations.contains(this)) {
          registrations.add(this);
          // items is still empty at this point, so lastIndex is -1 and neither index check throws.
          int lastIndex = items.size() - 1;
          if (lastIndex >= 0) {
             throw CommonUtils.indexError(lastIndex, items);
          }
          int lastIndexAgain = items.size() - 1;
          if (lastIndexAgain >= 0) {
             throw CommonUtils.indexError(lastIndexAgain, items);
          }
       }
      // owner is assigned after the object is already in owner.registrations, so it is reachable
      // there before this field is set.
      this.owner = owner;
    }

}
