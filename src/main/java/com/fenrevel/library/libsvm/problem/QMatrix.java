/*
 * Base for a solver's Q matrix. The constructor builds the kernel matching param.kernel_type over
 * the training rows, then picks a cache by comparing the full l×l matrix size with the cache
 * limit. Subclasses supply Q columns, the diagonal and index swaps using the shared kernel and
 * cache.
 */
package com.fenrevel.library.libsvm.problem;

import com.fenrevel.library.libsvm.kernel.Kernel;
import com.fenrevel.library.libsvm.kernel.LaplaceKernel;
import com.fenrevel.library.libsvm.kernel.LinearKernel;
import com.fenrevel.library.libsvm.kernel.PolynomialKernel;
import com.fenrevel.library.libsvm.kernel.PrecomputedKernel;
import com.fenrevel.library.libsvm.kernel.RBFKernel;
import com.fenrevel.library.libsvm.kernel.SigmoidKernel;
import com.fenrevel.library.libsvm.util.BigCache;
import com.fenrevel.library.libsvm.util.Cache;
import com.fenrevel.library.libsvm.util.FastCache;
import com.fenrevel.library.libsvm.util.svm_parameter;

public abstract class QMatrix {
    protected final Kernel kernel;
    protected final Cache cache;

    public QMatrix(double[][] x, svm_parameter param) {
        switch (param.kernel_type) {
            case 0:
                this.kernel = new LinearKernel(x);
                break;
            case 1:
                this.kernel = new PolynomialKernel(x, param);
                break;
            case 2:
                this.kernel = new RBFKernel(x, param);
                break;
            case 3:
                this.kernel = new SigmoidKernel(x, param);
                break;
            case 4:
                this.kernel = new PrecomputedKernel(x);
                break;
            case 5:
                this.kernel = new LaplaceKernel(x, param);
                break;
            default:
                assert false;
                throw new IllegalArgumentException("Kernel type not supported");
        }
        // Byte size of the whole matrix at 8 bytes per double. The long cast keeps l*l from
        // overflowing int; l = 50000 already gives 2.5e9 entries.
        long fastsize = ((long)x.length)*x.length*8;
        // cache_size is scaled by 2^20 to bytes. For example, l = 1000 needs 8,000,000 bytes,
        // below the 104,857,600 of cache_size 100, so FastCache, which is given the kernel, is
        // chosen.
        if (fastsize < (long)(param.cache_size*(1<<20))) {
            this.cache = new FastCache(x.length, kernel);
        } else {
            this.cache = new BigCache(x.length, (long)(param.cache_size*(1<<20)));
        }
    }

    public abstract double[] get_Q(int column, int len);
    public abstract double[] get_QD();
    public abstract void swap_index(int i, int j);
}
