// Replacement for the cascade marker: tags the application's own opaque windows
package com.briberia.adapters.cascade;

public interface CascadeOpaque {
}
