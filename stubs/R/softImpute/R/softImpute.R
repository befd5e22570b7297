# Stand-in for the CRAN package softImpute: softImpute() and complete() only.

# Fits a rank-limited SVD to a matrix with NAs: the NAs are filled from the current fit, the
# singular values are soft-thresholded by lambda, and this repeats until the fit settles.
softImpute <- function(x, rank = 2, lambda = 0, type = "svd", thresh = 1e-12, maxit = 10000) {
  x <- as.matrix(x)
  miss <- is.na(x)
  r <- min(rank, dim(x))
  z <- x
  z[miss] <- 0
  for (it in seq_len(maxit)) {
    s <- svd(z, nu = r, nv = r)
    d <- pmax(s$d[seq_len(r)] - lambda, 0)
    fit <- s$u %*% (d * t(s$v))
    change <- sum((fit[miss] - z[miss])^2) / max(sum(z^2), .Machine$double.eps)
    z[miss] <- fit[miss]
    if (change < thresh) break
  }
  list(u = s$u, d = d, v = s$v, lambda = lambda)
}

# Fills the NAs of x. A matrix with as many rows as the fit is the one it was fitted on, as in the
# package, and takes its NAs from the fit itself (u d v'). Other rows are regressed on the fitted
# right singular vectors scaled by sqrt(d), a ridge solve shrunk by the fit's lambda, which at the
# fit's fixed point gives the fit's own values; the missing ones are then predicted.
complete <- function(x, object) {
  x <- as.matrix(x)
  u <- as.matrix(object$u)
  if (nrow(x) == nrow(u)) {
    fit <- u %*% (object$d * t(as.matrix(object$v)))
    x[is.na(x)] <- fit[is.na(x)]
    return(x)
  }
  b <- as.matrix(object$v) %*% diag(sqrt(object$d), length(object$d))
  for (i in which(rowSums(is.na(x)) > 0)) {
    o <- !is.na(x[i, ])
    s <- svd(b[o, , drop = FALSE])
    keep <- s$d > max(s$d, 0) * 1e-10
    score <- s$v[, keep, drop = FALSE] %*%
      (crossprod(s$u[, keep, drop = FALSE], x[i, o]) * s$d[keep] / (s$d[keep]^2 + object$lambda))
    x[i, !o] <- b[!o, , drop = FALSE] %*% score
  }
  x
}
