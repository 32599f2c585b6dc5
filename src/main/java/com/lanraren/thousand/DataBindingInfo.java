/*
 * Empty marker class that carries the BindingBuildInfo annotation for the data-binding build.
 */
package com.lanraren.thousand;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
}
