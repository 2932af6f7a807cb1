/*
 * Component factory that returns the same value, stored once at creation, on every create call,
 * whatever container is passed.
 */
package com.google.firebase.components;

final class zzb<T>
  implements ComponentFactory<T>
{
  private final T zza;

  private zzb(T value)
  {
    this.zza = value;
  }

  public static <T> ComponentFactory<T> zza(T value)
  {
    return new zzb(value);
  }

  @Override
  public final T create(ComponentContainer container)
  {
    return this.zza;
  }
}
