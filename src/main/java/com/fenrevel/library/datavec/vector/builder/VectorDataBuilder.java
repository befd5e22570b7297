/*
 * Fills a vector one value at a time in position order, writing into storage sized up front. Each
 * build() throws IllegalStateException unless exactly the declared number of values was added. The
 * Dense, Binary, Short and Sparse variants produce SimpleVectorData, BinaryVectorData,
 * ShortVectorData and SparseVectorData respectively.
 */
package com.fenrevel.library.datavec.vector.builder;

import com.fenrevel.library.datavec.vector.BinaryVectorData;
import com.fenrevel.library.datavec.vector.ShortVectorData;
import com.fenrevel.library.datavec.vector.SparseVectorData;
import com.fenrevel.library.datavec.vector.VectorData;

import java.util.Arrays;
import java.util.BitSet;

public sealed interface VectorDataBuilder permits VectorDataBuilder.Dense, VectorDataBuilder.Binary, VectorDataBuilder.Short,
  VectorDataBuilder.Sparse {

  void add(double value);

  VectorData build();

  static Dense dense(int size){
    return new Dense(size);
  }

  static Binary binary(int size){
    return new Binary(size);
  }

  static Short categorical(int size){
    return new Short(size);
  }

  static Sparse sparse(int size, double defaultValue, int nonDefaultSize){
    return new Sparse(size, defaultValue, nonDefaultSize);
  }
  
  /**
   * Records only values that differ from defaultValue, with their positions; nonDefaultSize is the
   * capacity, so adding more non-default values than that throws ArrayIndexOutOfBoundsException.
   */
  final class Sparse implements VectorDataBuilder {
    private final int[] indicesPlaceholder;
    private final double[] dataPlaceholder;
    private final double defaultValue;
    private final int size;
    private int nonDefaultCnt;
    private int cnt;

    public Sparse(int size, double defaultValue, int nonDefaultSize) {
      this.indicesPlaceholder = new int[nonDefaultSize];
      this.dataPlaceholder = new double[nonDefaultSize];
      this.defaultValue = defaultValue;
      this.size = size;
      this.nonDefaultCnt = 0;
      this.cnt = 0;
    }

    @Override
    public void add(double value) {
      // Double.compare lets a NaN default match NaN values and treats -0.0 as different from a 0.0
      // default.
      if(Double.compare(value, defaultValue) != 0) {
        indicesPlaceholder[nonDefaultCnt] = cnt;
        dataPlaceholder[nonDefaultCnt] = value;
        nonDefaultCnt++;
      }
      cnt++;
    }

    @Override
    public VectorData build() {
      if(cnt != size){
        throw new IllegalStateException("Not complete");
      }
      // Trims the position and value arrays to the count actually filled, e.g. capacity 5 with 3
      // non-default values gives arrays of length 3.
      return new SparseVectorData(Arrays.copyOf(indicesPlaceholder, nonDefaultCnt),
        Arrays.copyOf(dataPlaceholder, nonDefaultCnt), defaultValue, size);
    }
  }

  final class Dense implements VectorDataBuilder {
    private final double[] dataPlaceholder;
    private int cnt;

    public Dense(int size) {
      this.dataPlaceholder = new double[size];
      this.cnt = 0;
    }

    @Override
    public void add(double value) {
      // Adding past size throws ArrayIndexOutOfBoundsException before build() is reached.
      this.dataPlaceholder[cnt++] = value;
    }

    @Override
    public VectorData build() {
      if(cnt != dataPlaceholder.length){
        throw new IllegalStateException("Not complete");
      }
      // The filled array is passed directly to VectorData.dense, not copied here.
      return VectorData.dense(dataPlaceholder);
    }

  }

  final class Binary implements VectorDataBuilder {
    private final int size;
    private final BitSet data;
    private int cnt;

    private Binary(int size) {
      this.size = size;
      // BitSet grows on demand, so extra adds succeed and are caught only by the count check in
      // build().
      this.data = new BitSet(size);
      cnt = 0;
    }

    @Override
    public void add(double value) {
      data.set(cnt++, doubleToBoolean(value));
    }

    @Override
    public BinaryVectorData build() {
      if(cnt != size){
        throw new IllegalStateException("Not complete");
      }
      return new BinaryVectorData(data, size);
    }

    /**
     * Accepts only exactly 0 or 1 (-0.0 counts as 0); NaN and every other value throw
     * IllegalArgumentException.
     */
    private static boolean doubleToBoolean(double d) {
      if (d == 0) {
        return false;
      }
      else if (d == 1) {
        return true;
      }
      throw new IllegalArgumentException("Illegal Value " + d);
    }
  }

  final class Short implements VectorDataBuilder {
    private final short[] dataPlaceholder;
    private int cnt;

    public Short(int size) {
      dataPlaceholder = new short[size];
    }

    @Override
    public void add(double value) {
      // Each value is converted by ShortVectorData.doubleToShort; cnt starts at its default of 0.
      this.dataPlaceholder[cnt++] = ShortVectorData.doubleToShort(value);
    }

    @Override
    public VectorData build() {
      if(cnt != dataPlaceholder.length){
        throw new IllegalStateException("Not complete");
      }
      return new ShortVectorData(dataPlaceholder);
    }

  }
}
