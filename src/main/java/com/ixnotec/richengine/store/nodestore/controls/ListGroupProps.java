package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

/**
 * A list shown as a group under its header.
 */
public class ListGroupProps extends ListProps {

}
