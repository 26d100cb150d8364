// Stand-in for the Ad4Screen (Accengage) SDK's persistence marker: collection entries that carry it are
// nested as ObjectSerializer output instead of being stored as plain JSON values.
package com.ad4screen.sdk.common.persistence;

public interface Persistable
{
}
