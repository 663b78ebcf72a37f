// Stand-in for the permission helper's "after permission granted" method annotation
// (com.ebc.acpermisson.AfterPermissionGranted, named as in EasyPermissions): marks a method with
// the request code it serves.
package com.ebc.acpermisson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
